/*
 * Reveals or hides a bitmap with a circular ripple from the view's center. startRipple records the
 * direction and, once the view has a size, builds a ValueAnimator from 0 to the half diagonal;
 * each tick stores the radius and redraws. onDraw paints the bitmap into an offscreen layer and
 * draws an XOR circle of that radius over it, so the circle clears opaque bitmap pixels where they
 * overlap. Animator start and repeat report onRippleStart, and end and cancel report onRippleEnd,
 * to the optional callback.
 */
package net.fenrezo.android.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class RippleAnimationView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final long expandDuration = 600;
    private final long collapseDuration = 400;

    private ValueAnimator animator;
    private RippleCallback callback;

    private Bitmap bitmap;
    private float rippleRadius;
    /**
     * Cached center-to-corner distance, the radius at which the circle covers the whole view; 0
     * means not yet measured.
     */
    private float halfDiagonal = 0f;
    private boolean expanded;


    public RippleAnimationView(Context context) {
        super(context);
        initPaint();
    }

    public RippleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
    }

    private void runRippleAnimation() {
        // Detaching listeners before cancelling keeps the replaced animation from reporting
        // onRippleEnd for a ripple that is being restarted.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, getViewHalfDiagonal());
        animator.removeUpdateListener(this);
        animator.addUpdateListener(this);
        animator.removeListener(this);
        animator.addListener(this);
        // Expanding plays 0 to the half diagonal over 600 ms; collapsing plays the same range
        // reversed over 400 ms, so the circle shrinks to nothing.
        if (expanded) {
            animator.setDuration(expandDuration);
            animator.start();
        } else {
            animator.setDuration(collapseDuration);
            animator.reverse();
        }
    }

    public void cancelAnimation() {
        animator.end();
    }

    public float getViewHalfDiagonal() {
        if (halfDiagonal <= 0) {
            // Computed once the view has a nonzero size and kept afterwards: a 300×400 view has a
            // 500 px diagonal, so the value is 250.
            halfDiagonal = (float) (0.5 * Math.sqrt(getWidth() * getWidth() + getHeight() * getHeight()));
        }
        return halfDiagonal;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (callback != null) {
            callback.onRippleEnd();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (callback != null) {
            callback.onRippleEnd();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (callback != null) {
            callback.onRippleStart();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (callback != null) {
            callback.onRippleStart();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        rippleRadius = (float) animation.getAnimatedValue();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (getViewHalfDiagonal() <= 0) {
            return;
        }
        // The separate layer confines the XOR to the bitmap and circle, leaving whatever lies
        // behind the view untouched.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, rippleRadius, paint);
        canvas.restoreToCount(saveCount);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setRippleCallback(RippleCallback rippleCallback) {
        this.callback = rippleCallback;
    }

    public void startRipple(final boolean expanded) {
        this.expanded = expanded;
        // Before layout the size is 0, so the animation is posted to the view's message queue to
        // run after the pending layout pass.
        if (getViewHalfDiagonal() > 0) {
            runRippleAnimation();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    runRippleAnimation();
                }
            });
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public interface RippleCallback {
        void onRippleStart();

        void onRippleEnd();
    }
}
