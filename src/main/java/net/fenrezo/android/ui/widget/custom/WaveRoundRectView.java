/*
 * Draws expanding, fading rounded rectangles that spawn at a fixed interval while the view is
 * attached. loopRunnable reposts itself every loopDuration while running is true, and each run
 * calls addShape, which appends a timestamped WaveShape and triggers a draw. onDraw sizes each
 * shape from its age through the interpolator, centers it inside maxWidth by maxHeight, and drops
 * it after shapeLifeDuration. It keeps redrawing every 10 ms while any shape remains. Attaching
 * calls start and detaching calls stop; the shape list, paint and rect are shared by all draws.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.api.AppResources;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 波纹值显示view
 */
public class WaveRoundRectView extends View {
    /**
     * Interval in ms between new shapes; it is also the minimum gap that addShape enforces.
     */
    private int loopDuration;

    private final List<WaveShape> shapes = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Size of each shape when it is created; it grows from here toward maxWidth and maxHeight.
     */
    private float initialWidth, initialHeight;

    /**
     * Size a shape reaches at the end of its life; it follows the view size from onSizeChanged
     * unless setMaxSize has fixed it.
     */
    private float maxWidth, maxHeight;

    private long lastAddTime;

    private Interpolator interpolator = new LinearInterpolator();

    private boolean sizeFixed;

    private float roundPx = 0;

    private long shapeLifeDuration;

    private boolean running;

    public WaveRoundRectView(Context context) {
        this(context, null);
    }

    public WaveRoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * With no attribute set this returns early, leaving both durations, the initial sizes and the
     * corner radius at 0 and the paint at its default color until setters change them.
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AppResources.StyleableRes.WaveRoundRectView);
        int waveColor = typedArray.getColor(AppResources.StyleableRes.WaveRoundRectView_wrv_wave_color, getResources().getColor(AppResources.ColorRes.orange));
        this.initialWidth = typedArray.getDimensionPixelSize(AppResources.StyleableRes.WaveRoundRectView_wrv_init_width, 0);
        this.initialHeight = typedArray.getDimensionPixelSize(AppResources.StyleableRes.WaveRoundRectView_wrv_init_height, 0);
        this.roundPx = typedArray.getDimensionPixelSize(AppResources.StyleableRes.WaveRoundRectView_wrv_round_corner, 0);
        this.loopDuration = typedArray.getInt(AppResources.StyleableRes.WaveRoundRectView_wrv_loop_duration, 600);
        this.shapeLifeDuration = typedArray.getInt(AppResources.StyleableRes.WaveRoundRectView_wrv_shape_life_duration, 2000);
        typedArray.recycle();
        paint.setColor(waveColor);
    }

    private void addShape() {
        long now = System.currentTimeMillis();
        // Drops the add if the previous one was less than loopDuration ago, so at most one shape
        // appears per period even if the runnable fires early.
        if (now - lastAddTime < loopDuration) {
            return;
        }
        WaveShape shape = new WaveShape();
        shapes.add(shape);
        invalidate();
        lastAddTime = now;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Iterator<WaveShape> iterator = shapes.iterator();
        while (iterator.hasNext()) {
            WaveShape shape = iterator.next();
            Pair<Float, Float> size = shape.computeCurrentSize();
            // Shapes older than shapeLifeDuration are removed through the iterator, which is the
            // only way to remove from the list while iterating it.
            if (System.currentTimeMillis() - shape.createdAt < shapeLifeDuration) {
                paint.setAlpha(shape.getAlpha());
                // Centers the shape: with maxWidth 200 and a current width of 80, the left edge is
                // (200 - 80) * 0.5 = 60.
                float left = (maxWidth - size.first) * 0.5f;
                float top = (maxHeight - size.second) * 0.5f;
                rect.set(left, top, left + size.first, top + size.second);
                canvas.drawRoundRect(rect, roundPx, roundPx, paint);
            } else {
                iterator.remove();
            }
        }
        // Keeps animating about every 10 ms only while shapes exist; once the list empties,
        // drawing stops until addShape invalidates again.
        if (shapes.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    /**
     * Runs once immediately from start, then reposts itself; after stop clears running, the next
     * run neither adds nor reposts, and the existing shapes fade out.
     */
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                addShape();
                postDelayed(loopRunnable, loopDuration);
            }
        }
    };

    public void stop() {
        running = false;
    }

    /**
     * Unlike stop, this also discards live shapes at once.
     */
    public void reset() {
        running = false;
        shapes.clear();
        invalidate();
    }

    @Deprecated
    public void start() {
        if (!running) {
            running = true;
            loopRunnable.run();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // sizeFixed, set by setMaxSize, keeps the explicit maximum from being overwritten by the
        // view's own size.
        if (!sizeFixed) {
            maxWidth = w;
            maxHeight = h;
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setInitialWidth(float initialWidth) {
        this.initialWidth = initialWidth;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // Null falls back to linear, so computeCurrentSize never dereferences null.
        if (interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    public void setLoopCreateDuration(int loopDuration) {
        this.loopDuration = loopDuration;
    }

    public void setMaxSize(float maxWidth, float maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.sizeFixed = true;
    }

    public void setRoundPx(float roundPx) {
        this.roundPx = roundPx;
    }

    public void setShapeLifeDuration(long shapeLifeDuration) {
        this.shapeLifeDuration = shapeLifeDuration;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    private final RectF rect = new RectF();

    private class WaveShape {

        private final long createdAt;

        WaveShape() {
            this.createdAt = System.currentTimeMillis();
        }

        /**
         * Linear example: shapeLifeDuration 2000, age 500 ms, initialWidth 40 and maxWidth 200
         * give progress 0.25 and width 40 + 0.25 * 160 = 80.
         */
        Pair<Float, Float> computeCurrentSize() {
            float over = System.currentTimeMillis() - createdAt;
            float progress = over * 1.0f / shapeLifeDuration;
            float widthExtra = interpolator.getInterpolation(progress) * (maxWidth - initialWidth);
            float heightExtra = interpolator.getInterpolation(progress) * (maxHeight - initialHeight);

            return Pair.create(initialWidth + widthExtra, initialHeight + heightExtra);
        }

        /**
         * Derives the fade from how far the width has grown. In the example above, extra 40 over
         * 160 is 0.25, which the linear interpolator keeps, giving alpha (int)(255 - 63.75) = 191.
         * When maxWidth equals initialWidth, the age-based progress is used instead, which avoids
         * dividing by zero.
         */
        int getAlpha() {
            float extra = computeCurrentSize().first - initialWidth;
            float extraMax = (maxWidth - initialWidth);
            float progress = extraMax != 0 ? extra / extraMax
                    : interpolator.getInterpolation((System.currentTimeMillis() - createdAt) * 1.0f / shapeLifeDuration);
            return (int) (255 - 255 * interpolator.getInterpolation(progress));
        }

    }

}
