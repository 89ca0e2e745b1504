/*
 * Gives an image view rounded corners. Each draw renders the whole view into an offscreen ARGB
 * bitmap, erases the area outside a quarter ellipse at each corner with a DST_OUT paint, and
 * copies the result onto the real canvas. The corner sizes come from XML attributes. When the view
 * is built in code, they are 15 scaled by display density. The paints exist only when rounding is
 * enabled, and draw falls back to the normal path when it isn't.
 */
package net.fenrezo.android.ui.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.api.AppResources;

public class RoundAngleImageView extends AppCompatImageView {
    private Paint clearPaint;
    private Paint bitmapPaint;
    private int roundWidth = 15;
    private int roundHeight = 15;
    private boolean roundEnable = true;

    public RoundAngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("Recycle")
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.RoundAngleImageView);
            // Attribute values are pixel sizes, and the default of 15 here is raw pixels, not
            // scaled by density.
            roundWidth = a.getDimensionPixelSize(AppResources.StyleableRes.RoundAngleImageView_roundWidth, roundWidth);
            roundHeight = a.getDimensionPixelSize(AppResources.StyleableRes.RoundAngleImageView_roundHeight, roundHeight);
            roundEnable = a.getBoolean(AppResources.StyleableRes.RoundAngleImageView_roundEnable, true);
            a.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // The compound assignment casts back to int; for example, 15 × 2.75 = 41.25 becomes
            // 41.
            roundWidth *= density;
            roundHeight *= density;
            roundEnable = true;
        }
        if (roundEnable) {
            clearPaint = new Paint();
            clearPaint.setColor(0xffffffff);
            clearPaint.setAntiAlias(true);//设置画笔为抗锯齿
            // With DST_OUT, whatever this paint covers is removed from the layer, so the color
            // does not matter; only the coverage does.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));//设置混合模式
            bitmapPaint = new Paint();
            bitmapPaint.setXfermode(null);
        }
    }

    private void drawTopLeftCorner(Canvas canvas) {
        // The path runs down the left edge to the corner, along the top edge, then back around the
        // arc of the ellipse in the box (0,0)–(2·roundWidth, 2·roundHeight). The arc goes from 12
        // o'clock to 9 o'clock, which closes the region between the corner and the curve.
        Path path = new Path();
        path.moveTo(0, roundHeight);
        path.lineTo(0, 0);
        path.lineTo(roundWidth, 0);
        path.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2), -90, -90);
        path.close();
        canvas.drawPath(path, clearPaint);//擦除该区域
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - roundHeight);
        path.lineTo(0, getHeight());
        path.lineTo(roundWidth, getHeight());
        // The same shape, mirrored: the arc box sits at the bottom-left, and the sweep runs from 6
        // o'clock to 9 o'clock.
        path.arcTo(new RectF(0, getHeight() - roundHeight * 2, roundWidth * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), roundHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - roundWidth, 0);
        // The arc box sits at the top-right, and the sweep runs from 12 o'clock to 3 o'clock.
        path.arcTo(new RectF(getWidth() - roundWidth * 2, 0, getWidth(), roundHeight * 2), -90, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - roundWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - roundHeight);
        path.arcTo(new RectF(getWidth() - roundWidth * 2, getHeight() - roundHeight * 2,
                getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // createBitmap needs positive dimensions, so an unsized view is drawn normally.
        if (!roundEnable || getWidth() <= 0 || getHeight() <= 0) {
            super.draw(canvas);
            return;
        }
        // A new bitmap is allocated on every draw and recycled at the end of the same draw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);//把源布局拷贝到一个图片中
        Canvas layerCanvas = new Canvas(bitmap);

        // The full view, including its background, is drawn into the layer, so the corners are cut
        // out of everything the view paints.
        super.draw(layerCanvas);
        // PorterDuffXfermode用来判断图形的相交方式并且怎么做,所以图层要重叠才会有效果
        drawTopLeftCorner(layerCanvas);
        drawTopRightCorner(layerCanvas);
        drawBottomLeftCorner(layerCanvas);
        drawBottomRightCorner(layerCanvas);

        // 将处理好的图层绘制上去
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }

}
