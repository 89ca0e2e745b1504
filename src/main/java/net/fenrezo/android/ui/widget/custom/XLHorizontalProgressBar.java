/*
 * Draws a horizontal bar whose fill width is data divided by maxValue, over a full-width
 * background, with a distinct fill color once the value reaches the maximum. data, paint and the
 * view size come from BaseCustomView. animateTo tweens data from its current value with the
 * ValueAnimator built in initAttrs, redrawing on each frame.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.BaseCustomView;

public class XLHorizontalProgressBar extends BaseCustomView<Float> {

    private int maxValue;
    private int backColor;
    private int foreColor;
    private int maxColor;
    private int cornerRadius;
    private RectF barRect;
    private ValueAnimator animator;

    @Override
    public void onDataChanged() {
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        // The value is truncated to int, so 99.9 becomes 99.
        this.maxValue = (int) maxValue;
    }

    public void animateTo(float newValue) {
        // Relies on animator having been created in initAttrs; starting from the current data lets
        // a retarget during a running animation continue from the value shown.
        animator.setFloatValues(this.data, newValue);
        animator.start();
    }

    @Override
    public void drawContent(Canvas canvas) {
        paint.setColor(backColor);
        barRect.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);

        // At or above maxValue the fill switches to maxColor.
        if (this.data >= maxValue) {
            paint.setColor(maxColor);
        } else {
            paint.setColor(foreColor);
        }
        // data is a Float, so the division is floating point: data 30, maxValue 100 and a width of
        // 200 give a 60 px fill.
        barRect.set(0, 0, viewWidth * (data / maxValue), viewHeight);
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
    }

    public XLHorizontalProgressBar(Context context) {
        super(context);
    }

    public XLHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.XLHorizontalProgressBar);
        backColor = typedArray.getColor(AppResources.StyleableRes.XLHorizontalProgressBar_xhp_backColor, 0x3370737B);
        foreColor = typedArray.getColor(AppResources.StyleableRes.XLHorizontalProgressBar_xhp_foreColor, 0xFF228AFF);
        maxColor = typedArray.getColor(AppResources.StyleableRes.XLHorizontalProgressBar_xhp_maxColor, 0xFFFBCC56);
        cornerRadius = typedArray.getDimensionPixelSize(AppResources.StyleableRes.XLHorizontalProgressBar_xhp_rectRound, ScreenAdapter.dpToPx(4));
        maxValue = typedArray.getInt(AppResources.StyleableRes.XLHorizontalProgressBar_xhp_maxValue, 100);
        typedArray.recycle();

        barRect = new RectF();

        //init animation
        animator = new ValueAnimator();
        animator.setDuration(520);
        animator.addUpdateListener(animation -> {
            // Writes the animated value straight into data, so drawContent reads it on the next
            // frame; postInvalidate may be called from any thread.
            this.data = (Float) animation.getAnimatedValue();
            postInvalidate();
        });
    }
}
