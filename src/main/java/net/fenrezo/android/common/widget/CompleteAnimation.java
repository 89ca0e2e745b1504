package net.fenrezo.android.common.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Background for the "refresh complete" bar: the background colour, with a foreground circle that
 * grows from (centerX, centerY) until it covers the bar. It plays once, from its first draw.
 */
public class CompleteAnimation extends Drawable {

    private static final long DURATION_MS = 400;

    private final Paint backgroundPaint = new Paint();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float centerX;
    private final float centerY;
    private ValueAnimator animator;
    private float fraction;

    public CompleteAnimation(@ColorInt int backgroundColor, @ColorInt int foregroundColor, float centerX, float centerY) {
        backgroundPaint.setColor(backgroundColor);
        this.centerX = centerX;
        this.centerY = centerY;
        paint.setColor(foregroundColor);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(DURATION_MS);
            animator.addUpdateListener(animation -> {
                fraction = (float) animation.getAnimatedValue();
                invalidateSelf();
            });
            animator.start();
        }
        Rect bounds = getBounds();
        canvas.drawRect(bounds, backgroundPaint);
        // the farthest corner from the centre is reached at the end
        float dx = Math.max(centerX, bounds.width() - centerX);
        float dy = Math.max(centerY, bounds.height() - centerY);
        float radius = (float) Math.hypot(dx, dy) * fraction;
        canvas.drawCircle(bounds.left + centerX, bounds.top + centerY, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
