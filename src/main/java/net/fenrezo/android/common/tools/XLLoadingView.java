/*
 * Draws a spinner of twelve radial lines with rising opacity and rotates it in 30-degree steps. A
 * ValueAnimator counts frames 0 to 11 every 600 ms; the update listener stores the frame and
 * invalidates, and onDraw rotates the whole spinner by frame times ANGLE_STEP. The animation
 * starts on attach or on becoming visible, and stops on detach or when hidden. Size and color come
 * from constructor arguments, XML attributes or the setters.
 */
package net.fenrezo.android.common.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.api.AppResources;

public class XLLoadingView extends View {
    private Paint paint;
    /**
     * Current animation frame, 0 to 11, written by updateListener.
     */
    private int frame = 0;

    private int size;
    private int color;

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Clearing animator makes the next startAnimation build a fresh one.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.removeUpdateListener(updateListener);
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            frame = (int) animation.getAnimatedValue();
            invalidate();
        }
    };

    private ValueAnimator animator;


    public XLLoadingView(Context context, int size, int color) {
        super(context);
        this.size = size;
        this.color = color;
        initPaint();
    }

    public XLLoadingView(Context context) {
        super(context);
        init(context, null);
    }

    public XLLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public XLLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing happens on an offscreen layer, and restoreToCount undoes every rotation and
        // translation drawSpinner applies.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        drawSpinner(canvas, (frame * ANGLE_STEP));
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports size by size.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onVisibilityChanged(@androidx.annotation.NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.XLLoadingView);
        // When attrs is null or an attribute is missing, the defaults are 32 dp and white.
        size = typedArray.getDimensionPixelSize(AppResources.StyleableRes.XLLoadingView_loading_view_size, ScreenAdapter.dpToPx(32.0F));
        color = typedArray.getColor(AppResources.StyleableRes.XLLoadingView_loading_color, Color.WHITE);
        typedArray.recycle();
        initPaint();
    }


    public void startAnimation() {
        if (animator == null) {
            // Values 0 to 11 over 600 ms with a linear interpolator give about 50 ms per 30-degree
            // step, repeating forever.
            animator = ValueAnimator.ofInt(0, 11);
            animator.addUpdateListener(updateListener);
            animator.setDuration(600);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        } else {
            if (!animator.isStarted()) {
                animator.start();
            }
        }

    }

    private void drawSpinner(Canvas canvas, int rotate) {
        int n = DOT_COUNT;
        // For size 96: stroke width 8 and line length 16, each line starting 44 pixels from the
        // center; alpha rises from 21 for the first line to 255 for the last.
        int strokeWidth = size / n;
        int lineLength = size / 6;
        paint.setStrokeWidth(strokeWidth);
        canvas.rotate(rotate, size / 2, size / 2);
        canvas.translate(size / 2, size / 2);
        for (int i = 0; i < n; i++) {
            // Each line is rotated ANGLE_STEP further, so twelve lines cover the full circle; the
            // paired translations move out to the line's start and back to the center.
            canvas.rotate(ANGLE_STEP);
            // later lines are drawn more opaque
            paint.setAlpha((int) ((i + 1) * 255.0f / n));
            canvas.translate(0, -size / 2 + strokeWidth / 2);
            canvas.drawLine(0, 0, 0, lineLength, paint);
            canvas.translate(0, size / 2 - strokeWidth / 2);
        }
    }

    private static final int DOT_COUNT = 12;
    private static final int ANGLE_STEP = 360 / DOT_COUNT;
}
