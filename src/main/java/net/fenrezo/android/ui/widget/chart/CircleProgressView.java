/*
 * Draws a circle filled from the bottom up to the fraction value/maxValue, by clipping the canvas
 * before drawing the whole circle.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

public class CircleProgressView extends View {
    private Rect clipRect;
    Paint paint;
    /**
     * Full scale; defaults to 100.
     */
    private int maxValue = 100;
    private int value;
    public CircleProgressView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x88FFFFFF);
        clipRect = new Rect(0, 0, 0, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0) {
            return;
        }
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // When value is 0 nothing is drawn.
        if (value == 0) {
            return;
        }
        if (value != 0) {
            // With value 80 and maxValue 100, percent is 0.8 and mark is 0.2, so the clip starts
            // 20% down and the lower 80% of the circle shows.
            float percent = (float) value * 1f / (float) maxValue;
            float mark = 1 - percent;
            clipRect.set(0, (int) (mark * getHeight()), getWidth(), getHeight());
            canvas.clipRect(clipRect);
        }
        // The radius is half the shorter side, so the circle fits inside the view.
        canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY), paint);
    }

    /**
     * 设置最大值
     * 量程
     *
     * @param maxValue 比如 100
     */
    public void setMaxValue(int maxValue) {
        // Does not invalidate; the new scale shows on the next draw.
        this.maxValue = maxValue;
    }

    public void setPaintColor(@ColorInt int color) {
        paint.setColor(color);
    }

    /**
     * 设置当前值
     *
     * @param value 小于量程 比如 80
     */
    public void setValue(int value) {
        // An unchanged value skips the redraw.
        if (this.value == value) {
            return;
        }
        this.value = value;
        invalidate();
    }
}
