/*
 * Stacks the zoomable image view and the border overlay, both filling the layout, and forwards
 * each setting to the child or children that use it so the shaded frame and the image view stay in
 * step. Cropping is delegated to the image view's clip().
 */
package net.fenrezo.android.media.image.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {

    private ClipZoomImageView zoomImageView;
    private ClipImageBorderView borderView;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 创建用于绘制图片的View
        zoomImageView = new ClipZoomImageView(context);
        // 创建用于绘制阴影边框的View
        borderView = new ClipImageBorderView(context);

        // 设置layout参数
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // 添加用于绘制图片的View
        addView(zoomImageView, params);
        // 添加用于绘制阴影边框的View
        addView(borderView, params);
    }

    /**
     * 剪切图片，返回剪切后的bitmap对象
     */
    public Bitmap getClippedBitmap() {
        return zoomImageView.clip();
    }

    /**
     * 设置水平方向的边距,左右两边的边距宽度是相等的
     *
     * @param horizontalMargin 左右两边的边距
     */
    public void setClipHorizontalMargin(int horizontalMargin) {
        borderView.setHorizontalPadding(horizontalMargin);
        // Both children receive the same value so the frame and the image view work from one
        // margin.
        zoomImageView.setHorizontalClipMargin(horizontalMargin);

    }

    public void setImageBitmap(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        zoomImageView.setImageDrawable(drawable);
    }

    public void setRatio(float ratio) {
        // Ratio goes to both children for the same reason as the margin; the border view redraws
        // itself on this call.
        zoomImageView.setRatio(ratio);
        borderView.setRatio(ratio);
        invalidate();
    }
}
