/*
 * Draws the crop overlay: four translucent dark rectangles shade everything outside a centered
 * crop rectangle, and a stroked border outlines that rectangle. The rectangle's geometry is
 * recomputed on every draw from the view size, the horizontal padding and the width-to-height
 * ratio. So setRatio takes effect at once through invalidate, while setHorizontalPadding takes
 * effect at the next redraw.
 */
package net.fenrezo.android.media.image.cropimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View {
    /**
     * 水平方向与View的边距
     */
    private int horizontalPadding;
    /**
     * 垂直方向与View的边距
     */
    private int verticalPadding;
    /**
     * 绘制的矩形的宽度
     */
    private int clipWidth;

    /**
     * 边框颜色，默认为白色
     */
    private int borderColor = Color.parseColor("#FFFFFF");
    /**
     * 边框宽度 dp
     */
    private int borderWidth = 1;

    /**
     * Width divided by height of the crop rectangle; onDraw divides the clip width by it, so 2
     * gives a rectangle twice as wide as it is tall.
     */
    private float ratio = 1F;

    /**
     * One Paint is reused for both the shaded fill and the border stroke, so color and style are
     * reset before each pass.
     */
    private Paint paint;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 将dp转为px，用于控制view中线条的宽度
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                borderWidth, getResources().getDisplayMetrics());
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Full width minus equal padding on both sides; e.g. width 1080 and padding 40 give 1000,
        // and with ratio 2 a height of 500, so a 1500-tall view gets (1500 - 500) / 2 = 500 above
        // and below.
        clipWidth = getWidth() - horizontalPadding * 2;
        // 计算出裁切区域上下两边的边距
        verticalPadding = (int) ((getHeight() - clipWidth / ratio) / 2f);

        // 绘制裁切区域四周的阴影框
        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);
        // 左边的阴影框指定区域
        canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
        // 右边的阴影框指定区域
        canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), paint);
        // 上边的阴影框指定区域
        canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, verticalPadding, paint);
        // 下边的阴影框指定区域
        canvas.drawRect(horizontalPadding, getHeight() - verticalPadding, getWidth() - horizontalPadding, getHeight(), paint);

        // 绘制裁切框的边框
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        // The stroke straddles the rectangle edge, so half the border width lies over the shaded
        // area.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(horizontalPadding, verticalPadding, getWidth() - horizontalPadding, getHeight() - verticalPadding, paint);
    }

    /**
     * 设置水平方向与View的边距,一般这个作为左右两边的留边距离
     *
     * @param horizontalPadding 左右两边的边距
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    /**
     * 设置裁切框的宽高比
     *
     * @param ratio 指定裁切框的宽高比，默认宽高比例为1（即宽高相等）
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }
}
