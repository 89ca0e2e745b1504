/*
 * A custom view that draws a circular progress ring with a filled shape at its centre. On measure,
 * updateBounds fits a padded square into the view plus a half-size inner square, and buildPath
 * derives a rounded right-pointing triangle from that inner square; onDraw needs both, so it only
 * works after a measure pass. onDraw paints a light grey full ring, a progress arc starting at the
 * top, then the current Pattern2 shape: a circle, a rounded rectangle or the triangle path. setMax
 * resets progress, and setProgress clamps it to max.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 描述:圆圈-比例按钮
 */
public class CircleProgressButton extends View {

    /**
     * CORNER_RADIUS rounds the rectangle pattern and the triangle's bottom-left corner. PADDING
     * insets the ring inside the square; the 5 px stroke centred on the circle reaches only 2.5 px
     * outward.
     */
    public static final int CORNER_RADIUS = 10;
    public static final int PADDING = 10;

    private RectF bounds;
    private Paint strokePaint;
    private Paint fillPaint;

    private float viewWidth;
    private float viewHeight;

    /**
     * An inner, non-static class, so code outside the button needs an instance to create one
     * (button.new Pattern2()).
     */
    public class Pattern2 {
        private int color;
        private int shape;

        public int getShape() {
            return shape;
        }

        public int getColor() {
            return color;
        }

        public Pattern2() {

        }

        public Pattern2(int color, int shape) {
            this.color = color;
            this.shape = shape;
        }

        public void setShape(int shape) {
            this.shape = shape;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    /**
     * Shape codes read by drawPattern; any other value draws no centre shape.
     */
    public static final int PATTERN_CIRCLE = 1;
    public static final int PATTERN_ROUND_RECT = 2;
    public static final int PATTERN_PATH = 3;

    /**
     * Starts as a red circle.
     */
    public Pattern2 pattern = new Pattern2(0xFFFF5555, PATTERN_CIRCLE);

    private int max;
    private int progress;

    private RectF innerBounds;

    /**
     * setProgressColor does not invalidate, so a new colour shows on the next redraw.
     */
    private int progressColor = 0xFF00B2F3;

    public CircleProgressButton(Context context) {
        super(context);
        initPaints();
    }


    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(5);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
    }


    private Path path;

    private void drawProgress(Canvas canvas) {
        // For example, progress 30 and max 120 give 0.25, a 90° sweep; max 0 gives 0 instead of
        // dividing by zero.
        float progressRate = max == 0 ? 0 : (progress * 1.0f / max);

        strokePaint.setColor(0xFFEEEEEE);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, strokePaint);

        strokePaint.setColor(progressColor);
        if (progressRate != 0) {
            // -90° starts the arc at the top, and a positive sweep runs clockwise.
            canvas.drawArc(bounds, -90, progressRate * 360, false, strokePaint);
        }
    }

    /**
     * Shrinks the inner square to 75% of its width, anchored at its left edge: an inner square
     * (50,50)-(150,150) becomes (50,50)-(125,150). The path runs down the left side, curves into
     * the bottom-left corner, goes to a rounded tip at the right middle, then returns to the
     * top-left.
     */
    private void buildPath() {
        path = new Path();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(0.75f, 1, innerBounds.left, innerBounds.top);
        RectF dest = new RectF();
        scaleMatrix.mapRect(dest, innerBounds);

        path.moveTo(dest.left, dest.top + 10);
        path.lineTo(dest.left, dest.bottom - 10);
        path.quadTo(dest.left, dest.bottom, dest.left + CORNER_RADIUS, dest.bottom);
        path.lineTo(dest.right - 5, dest.centerY() + 5);
        path.quadTo(dest.right, dest.centerY(), dest.right - 5, dest.centerY() - 5);
        path.lineTo(dest.left + 10, dest.top);
        path.quadTo(dest.left, dest.top, dest.left, dest.top + 10);

        // Shifts the triangle right by a quarter of its width, 18.75 px in the example above.
        path.offset(dest.width() / 4, 0);

    }

    public Pattern2 getCurrentPattern() {
        return pattern;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
        drawPattern(canvas);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);
        // Bounds and path are rebuilt on the first measure and whenever the measured size changes.
        if (bounds == null || viewWidth != getMeasuredWidth() || viewHeight != getMeasuredHeight()) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            updateBounds();

            buildPath();

        }
    }


    public void setCurrentPattern(Pattern2 pattern) {
        this.pattern = pattern;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        // Changing max always restarts progress at 0.
        this.progress = 0;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values above max are clamped to max: progress 150 with max 100 stores 100. Values below
        // max, including negative ones, are stored as given.
        this.progress = max > progress ? progress : max;
        // postInvalidate can be called from any thread; the other setters use invalidate.
        postInvalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public CircleProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void updateBounds() {
        // For a 200×120 view: dimension 120, xOffset 40, yOffset 0, bounds (50,10,150,110), and
        // the half-size inner square around the centre (100,60) is (75,35,125,85).
        float dimension = viewWidth > viewHeight ? viewHeight : viewWidth;
        float xOffset = (viewWidth - dimension) / 2;
        float yOffset = (viewHeight - dimension) / 2;
        bounds = new RectF(xOffset + PADDING, yOffset + PADDING, xOffset + dimension - PADDING, yOffset + dimension - PADDING);
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f, bounds.centerX(), bounds.centerY());
        innerBounds = new RectF();
        matrix.mapRect(innerBounds, bounds);

    }


    public CircleProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Reads innerBounds and path, so it needs a prior onMeasure.
     */
    private void drawPattern(Canvas canvas) {
        fillPaint.setColor(pattern.getColor());
        switch (pattern.getShape()) {
            case PATTERN_CIRCLE:
                canvas.drawCircle(innerBounds.centerX(), innerBounds.centerY(), innerBounds.width() / 2, fillPaint);
                break;
            case PATTERN_ROUND_RECT:
                canvas.drawRoundRect(innerBounds, CORNER_RADIUS, CORNER_RADIUS, fillPaint);
                break;
            case PATTERN_PATH:
                canvas.drawPath(path, fillPaint);
                break;
        }
    }
}
