/*
 * Draws a 270-degree arc gauge: a background track with a progress arc over it, both with rounded
 * caps. Progress and maximum are both stored multiplied by MAX_PERCENT, so setProgress animates
 * over a finer integer scale. Each animation frame writes progress and invalidates, and draw turns
 * progress / max into a sweep angle. onMeasure sizes a square arc rectangle that draw then centers
 * within the view.
 */
package net.fenrezo.android.ui.widget.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import net.fenrezo.android.common.tools.ScreenAdapter;

/**
 * 显示一个不完整的圆弧形状的进度图.
 * 可以通过setMax()改变最大进度.此View的进度是整型的.
 */

public class ArcProgressBar extends View {
    /**
     * 默认最大为100，用来计算进度
     */
    public static final int MAX_PERCENT = 100;
    private Paint backgroundPaint, progressPaint;
    private int height, width;
    /**
     * Both scaled by MAX_PERCENT: the default maximum of 100 is stored as 10000 and a progress of
     * 50 as 5000.
     */
    private int progress, max;
    private int strokeWidth;
    private ValueAnimator animator;
    private RectF arcBounds;

    public ArcProgressBar(Context context) {
        this(context, null, 0);
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progress = 0;
        max = MAX_PERCENT * MAX_PERCENT;
        initPaints();
    }

    private void initPaints() {
        strokeWidth = ScreenAdapter.dpToPx(24.0F);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(0xFFC1FEDB);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xFFFECB73);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        arcBounds = new RectF();
    }

    /**
     * 在View确定后才会调用，所以可以用RectF来确定圆的区域
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        int size = (height <= width) ? height : width;
        // The largest square that fits, shrunk by one stroke width because the stroke is centered
        // on the arc path and half of it spills outside; 400 x 300 with a 60 px stroke gives a 240
        // px square.
        arcBounds.set(0, 0, size - strokeWidth, size - strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // Moves the square to the middle: in the example above the offset is (80, 30), so the
        // stroke spans 50 to 350 horizontally and 0 to 300 vertically.
        canvas.translate((width - arcBounds.width()) / 2, (height - arcBounds.height()) / 2);
        // Angles run clockwise from 3 o'clock: starting at 135 and sweeping 270 ends at 45.
        int startAngle = 135;
        int sweep = 270;
        //缺口指向底部
        canvas.drawArc(arcBounds, startAngle, sweep, false, backgroundPaint);
        // Casting to float before multiplying avoids integer truncation: progress 5000 of max
        // 10000 gives 270 * 0.5 = 135 degrees.
        canvas.drawArc(arcBounds, startAngle, (float) sweep * progress / max, false, progressPaint);
        canvas.restore();
    }

    /**
     * 可以改变默认最大进度，最大进度不能为0，这里默认是100
     *
     * @param max 新的最大进度
     */
    public void setMax(int max) {
        // Scaled like progress so the ratio used in draw stays correct.
        this.max = max * MAX_PERCENT;
    }

    public void setProgress(int percent) {
        // Cancelling the running animation stops two animators from writing progress in turn; the
        // new one starts from whatever value progress has reached.
        if (animator != null) {
            animator.cancel();
        }
        // Animates from the current scaled value to percent * 100 over 500 ms.
        animator = ValueAnimator.ofInt(progress, percent * MAX_PERCENT)
                .setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setTotalColor(int color) {
        // Only the paint changes; the new color shows on the next redraw.
        backgroundPaint.setColor(color);
    }
}
