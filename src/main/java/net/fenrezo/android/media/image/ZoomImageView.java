/*
 * A full-screen image viewer built on an image matrix: one finger pans the image, two fingers
 * pinch-zoom it, a double tap zooms in steps, a release can start a fling, and a long enough
 * vertical drag asks the host to close while the drag fades the host's backdrop through
 * AlphaListener. Every gesture, fling, scale step and spring-back edits the same `matrix` field,
 * and each change is pushed with setImageMatrix. The scale bounds are only set by fitToView, so a
 * drawable must be loaded and fitted, for example through setUrl and fitWhenReady, before zooming
 * behaves. Enter and exit transitions bypass the matrix: in modes IN and OUT, onDraw draws the
 * drawable itself from an interpolated ImageState that moves between the thumbnail rectangle and
 * the fitted full-view rectangle. Call setThumbRect and setVisibleRect before startEnterAnimation
 * or startExitTransition, because the states are built from them on the next draw.
 */
package net.fenrezo.android.media.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.api.AppResources;
import app.image.ImageCallback;
import app.image.ImageLoader;
import net.fenrezo.android.common.base.BaseView;
import net.fenrezo.android.common.tools.ScreenAdapter;

/**
 * Registers itself as its own scale, touch and global-layout listener. In NORMAL mode drawing is
 * left to the superclass using the image matrix. Only IN and OUT take the custom drawing path in
 * onDraw.
 */
public class ZoomImageView extends AppCompatImageView
        implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Converted from 3 dp to pixels once. A move farther than this from the last focus point ends
     * the pending long-press state.
     */
    private static final int TOUCH_SLOP = ScreenAdapter.dpToPx(3.0F);

    /**
     * Checked against getVerticalDragRatio on ACTION_UP and ACTION_CANCEL. With a view height of
     * 2000 px, a vertical drag offset beyond 400 px closes the view.
     */
    private static final float DISMISS_RATIO = 0.2f;//下拉超过视图高度的百分比时关闭

    /**
     * Raw pixels, not dp. While not already panning and not holding the gesture from the parent, a
     * one-finger move starts a pan only if its vertical part is larger than its horizontal part
     * and exceeds this value.
     */
    private static final int DIRECTION_SLOP = 5;

    private ScaleGestureDetector scaleDetector;
    /**
     * The one gesture transform, changed in place by touch moves, pinch, scale steps, fling and
     * reset animations. getScale reads the zoom back out of it.
     */
    private Matrix matrix = new Matrix();
    private GestureDetector gestureDetector;

    /**
     * Last opacity applied, 0 to 255. It is the starting point for the spring-back fade, for
     * resetToNormal and for the exit state.
     */
    private int alpha = 255;

    /**
     * Drag offset from the rest position during a pan. resetDrag clears it at each down and at
     * pinch start. translateY also drives both the fade and the dismiss check.
     */
    private float translateX, translateY;

    /**
     * Average position of all pointers at the previous event. Each move is measured from this
     * point.
     */
    private float lastFocusX, lastFocusY;
    /**
     * panning stays true after a drag until the next down, which also blocks the single-tap close.
     * hasMoved gates the fling on release.
     */
    private boolean panning, hasMoved;
    private boolean scaling;

    /**
     * Filled in by onGlobalLayout and zero before the first layout, which is why fitWhenReady may
     * have to defer.
     */
    private int viewWidth, viewHeight;

    //图片初始宽高
    private int imageWidth, imageHeight;
    /**
     * All of these are derived from the fit scale in fitToView. With a fit scale of 0.5, maxScale
     * is 2, doubleTapScale is 1.25, minScale is 0.125 and maxScaleLimit is 10. A pinch may move
     * anywhere between minScale and maxScaleLimit, and clampScale eases the zoom back into the
     * range from fitScale to maxScale on release.
     */
    private float fitScale;
    private float maxScale;
    private float doubleTapScale;
    private float minScale;
    private float maxScaleLimit;

    private VelocityTracker velocityTracker;
    private FlingRunnable flingRunnable;

    private ScaleStepRunnable scaleRunnable;

    /**
     * Set when a fit is requested before the view has a size. onGlobalLayout consumes it once.
     */
    private boolean pendingFit;
    private boolean pendingLongPress;
    /**
     * True while a ScaleStepRunnable is stepping. A double tap during this time is ignored, so two
     * step sequences cannot overlap.
     */
    private boolean scaleAnimating;
    /**
     * Read by hosts through getLongPressState. Cleared by a move past the slop, by ACTION_UP and
     * by ACTION_CANCEL.
     */
    private boolean longPressed = false;

    private ValueAnimator alphaAnimator;
    private TransformListener transformListener;
    /**
     * Set by startEnterAnimation and startExitTransition. The next onDraw starts the transition
     * once and clears the flag. resetToNormal drops it if the transition has not started yet.
     */
    private boolean needsTransition = false;

    /**
     * Where the thumbnail sits, in this view's coordinates. onDraw translates the canvas by its
     * left and top.
     */
    private Rect thumbRect;
    /**
     * Its top and bottom, taken relative to the thumbnail height, become topPad and bottomPad,
     * which clip the transition image.
     */
    private Rect visibleRect;

    /**
     * thumbState and fullState are the two ends of a transition. currentState is the separate copy
     * that the animator changes and that onDraw draws.
     */
    private ImageState thumbState;
    private ImageState fullState;
    private ImageState currentState;

    /**
     * Compared with each event's pointer count to detect fingers being added or lifted. clampScale
     * sets it to 0 so the next event re-seeds the focus point.
     */
    private int lastPointerCount;
    /**
     * Used only by onDraw during transitions, so the gesture matrix is left untouched.
     */
    private Matrix drawMatrix = new Matrix();

    private Mode mode = Mode.NORMAL;

    private ValueAnimator transitionAnimator;

    //临时锁变量
    private boolean touchLocked = false;

    /**
     * Both are taken from the constructor's context, and only when that context implements the
     * interface. Weak references keep this view from holding that context alive.
     */
    private WeakReference<BaseView> actionListener;
    private WeakReference<AlphaListener> alphaListener;

    private static final int TRANSITION_DURATION = 250;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * MATRIX scale type is needed because all placement goes through setImageMatrix. Any other
     * type would make the superclass ignore the matrix.
     */
    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                notifyShowMenu();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // panning is still true right after a drag, so a tap that ends a drag does not
                // close the view.
                if (!panning) {
                    notifyClose();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scaleAnimating) {
                    return true;
                }

                float x = e.getX();
                float y = e.getY();

                // Toggles the zoom. Above the fit scale the image zooms back to fit; otherwise it
                // zooms to doubleTapScale about the tap point. With a fit of 0.5 and a current
                // scale of 0.5, the target is 1.25.
                float targetScale = getScale() > fitScale ? fitScale : doubleTapScale;
                scaleRunnable = new ScaleStepRunnable(targetScale, x, y);
                post(scaleRunnable);
                return true;
            }
        });
        // Hosts that are not BaseView or AlphaListener simply receive no menu, close or alpha
        // callbacks.
        if (context instanceof BaseView) {
            actionListener = new WeakReference<>((BaseView) context);
        }
        if (context instanceof AlphaListener) {
            alphaListener = new WeakReference<>((AlphaListener) context);
        }
    }

    /**
     * Reads a view tag under the given id. A missing tag or a non-Boolean value counts as enabled,
     * so only a Boolean false turns off touch handling.
     */
    private boolean isZoomEnabled() {
        Object o = getTag(AppResources.IdRes.media_zoom_image_raw_data_state);
        if (o == null) return true;
        if (!(o instanceof Boolean)) return true;
        return (Boolean) o;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Clearing the sizes and states makes onDraw rebuild them from the next layout. Removing
     * this view's callbacks also drops the fling and double-tap scale steps queued with post().
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in onAttachedToWindow.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (scaleRunnable != null) {
            removeCallbacks(scaleRunnable);
        }
        if (flingRunnable != null) {
            removeCallbacks(flingRunnable);
        }
        imageWidth = 0;
        imageHeight = 0;
        currentState = null;
        fullState = null;
        thumbState = null;
        if (transitionAnimator != null) {
            transitionAnimator.cancel();
            transitionAnimator = null;
        }
    }

    /**
     * The drawMatrix scales the image uniformly and centers it in the state's box, so any overflow
     * is cropped equally on both sides by the clip. Example: a 1000x500 image at scale 0.2 in a
     * 100x100 box gives dx = -(200-100)/2 = -50 and dy = 0.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        if (mode != Mode.IN && mode != Mode.OUT) {
            super.onDraw(canvas);
            return;
        }
        // States need both a drawable and a laid-out size, so they are built lazily here.
        // initStates can still leave them null, which the next check handles.
        if (thumbState == null || fullState == null || currentState == null) {
            initStates();
        }
        if (currentState == null) {
            super.onDraw(canvas);
            return;
        }
        // Reports the interpolated opacity to the host on every transition frame.
        applyAlpha(currentState.alpha);
        int saveCount = canvas.save();
        drawMatrix.setScale(currentState.scale, currentState.scale);
        float dx = -(imageWidth * currentState.scale - currentState.width) / 2;
        float dy = -(imageHeight * currentState.scale - currentState.height) / 2;
        drawMatrix.postTranslate(dx, dy);
        canvas.translate(currentState.left, currentState.top);
        float h = currentState.height;
        // The pads are fractions of the current height. With h = 300, a topPad of 0.1 clips the
        // top 30 px and a bottomPad of 0.1 clips everything below 270.
        float top = currentState.topPad > 0 ? h * currentState.topPad : 0;
        float bottom = currentState.bottomPad > 0 ? h - h * currentState.bottomPad : h;
        canvas.clipRect(0, top, currentState.width, bottom);
        canvas.concat(drawMatrix);
        getDrawable().draw(canvas);
        canvas.restoreToCount(saveCount);
        // The first frame drawn in IN or OUT mode starts the animator. animateTransition clears
        // the flag, so it starts only once.
        if (needsTransition) {
            animateTransition();
        }
    }

    @Override
    public void onGlobalLayout() {
        // Sizes are taken on every layout pass, so a resize updates the bounds used by gestures. A
        // deferred fit runs only after the sizes are known.
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (pendingFit) {
            pendingFit = false;
            fitToView();
        }
    }

    /**
     * Applies the pinch factor only when the result stays strictly inside the range from minScale
     * to maxScaleLimit. A result within 0.01 of a bound is snapped onto it. Example: with minScale
     * 0.125, scale 0.2 and factor 0.66, the product 0.132 is below 0.135, so the factor becomes
     * 0.625 and the zoom lands on 0.125. centerImage then removes edge gaps before the matrix is
     * applied.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        float scale = getScale();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return true;
        }
        if ((scaleFactor > 1 && scale * scaleFactor < maxScaleLimit)
                || (scaleFactor < 1 && scale * scaleFactor > minScale)) {
            if (scale * scaleFactor > maxScaleLimit + 0.01f) {
                scaleFactor = maxScaleLimit / scale;
            }
            if (scale * scaleFactor < minScale + 0.01f) {
                scaleFactor = minScale / scale;
            }
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            centerImage();
            setImageMatrix(matrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Clears any drag offset, so a pinch is not counted as a dismiss drag.
        scaling = true;
        resetDrag();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
    }

    /**
     * Returning false when zoom is disabled or touch is locked lets the event go to other
     * handlers. Events the gesture detector reports as handled skip the scale detector and all
     * drag handling below.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isZoomEnabled() || touchLocked) {
            return false;
        }
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        // The focus is the mean of the pointer positions. Pointers whose index cannot be found add
        // nothing but still count in the divisor.
        for (int i = 0; i < pointerCount; i++) {
            int index = event.findPointerIndex(event.getPointerId(i));
            if (index < 0) continue;
            x += event.getX(index);
            y += event.getY(index);
        }
        x /= pointerCount;
        y /= pointerCount;

        // When a finger is added or lifted, the focus point jumps. Re-seeding it here keeps that
        // jump from being applied as a drag.
        if (lastPointerCount != pointerCount) {
            hasMoved = false;
            lastFocusX = x;
            lastFocusY = y;
        }
        lastPointerCount = pointerCount;
        // Bounds are taken before this event's move, so edge and damping decisions use the
        // position shown on screen.
        RectF rect = getMatrixRectF();
        switch (event.getAction()) {
            // A new gesture stops any fling and claims the touch stream from the parent.
            // shouldInterceptParent may hand it back on the first move.
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                if (flingRunnable != null) {
                    flingRunnable.stop();
                    flingRunnable = null;
                }
                hasMoved = false;
                pendingLongPress = true;
                resetDrag();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                hasMoved = true;
                float dx = x - lastFocusX, dy = y - lastFocusY;
                // Leaving the slop radius ends the long-press state, so a long press followed by a
                // drag does not stay reported as pressed.
                if (pendingLongPress && isDragBeyondSlop(dx, dy)) {
                    pendingLongPress = false;
                    longPressed = false;
                }
                // True means this view keeps the gesture. The call also updates the parent's
                // permission to intercept.
                boolean intercept = shouldInterceptParent(rect, dx);
                if (getDrawable() != null) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    // Moves only with one finger. The move is accepted if a pan is already
                    // running, if this view holds the gesture, or if it is mainly vertical; any
                    // other move is dropped.
                    if (event.getPointerCount() == 1 && (dx != 0 || dy != 0)
                            && (panning || intercept || (Math.abs(dx) < Math.abs(dy) && Math.abs(dy) > DIRECTION_SLOP))) {
                        // Rubber-band damping: when the image is no wider than the view, or the
                        // move would pull an edge inward past the view's edge, only 60% of dx is
                        // applied (10 px becomes 6).
                        if (Float.compare(rect.width(), viewWidth) <= 0
                                || (dx > 0 && rect.left + dx >= 0) || (dx < 0 && rect.right + dx <= viewWidth)) {
                            dx *= 0.6;
                        }
                        // The offset counts only overscroll. It accumulates when the image fits
                        // the axis, is measured from an edge that is already inside the view, and
                        // is 0 when the image covers the view. Example: rect.left = 30 and dx = 6
                        // gives translateX = 36.
                        if ((int) rect.width() <= viewWidth) {
                            translateX += dx;
                        } else if (rect.left > 0) {
                            translateX = rect.left + dx;
                        } else if (rect.right < viewWidth) {
                            translateX = rect.right - viewWidth + dx;
                        } else {
                            translateX = 0;
                        }
                        if ((int) rect.height() <= viewHeight) {
                            translateY += dy;
                        } else if (rect.top > 0) {
                            translateY = rect.top + dy;
                        } else if (rect.bottom < viewHeight) {
                            translateY = rect.bottom - viewHeight + dy;
                        } else {
                            translateY = 0;
                        }
                        // The backdrop fades with vertical drag: translateY 400 on a 2000 px view
                        // gives a ratio of 0.2 and alpha (1 - 0.12) * 255 = 224.
                        applyAlpha((int) ((1F - getVerticalDragRatio() * 0.6F) * 255));
                        panning = true;
                    } else {
                        // A rejected move becomes a zero translate, but the focus point is still
                        // updated below so the next move is measured from here.
                        dx = 0;
                        dy = 0;
                    }
                }
                matrix.postTranslate(dx, dy);
                setImageMatrix(matrix);
                lastFocusX = x;
                lastFocusY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Eases the zoom back into range first, then either closes or springs back.
                // Velocity is negated because FlingRunnable tracks a scroll offset, which is the
                // negative of the image's left and top.
                clampScale();
                longPressed = false;
                if (getVerticalDragRatio() > DISMISS_RATIO) {
                    notifyClose();
                } else {
                    animateResetTranslation();
                    if (hasMoved && velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        // Units of 1000 give velocity in pixels per second, which is what
                        // Scroller.fling takes.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();
                        flingRunnable = new FlingRunnable(getContext());
                        flingRunnable.fling(viewWidth, viewHeight, (int) -vX, (int) -vY);
                        post(flingRunnable);
                    }
                }
                break;
            // A cancelled gesture gets the same clamp and dismiss handling but never flings, and
            // its tracker is released here.
            case MotionEvent.ACTION_CANCEL:
                clampScale();
                longPressed = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (getVerticalDragRatio() > DISMISS_RATIO) {
                    notifyClose();
                } else {
                    animateResetTranslation();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs its checks in order: an active pan keeps the gesture; an image that fits both axes
     * releases it; a pinch keeps it; dragging right with the left edge at or inside the view, or
     * left with the right edge at or inside it, releases it; anything else keeps it. Example:
     * rect.left = 0 and dx = 5 lets the parent take over.
     */
    private boolean shouldInterceptParent(RectF rect, float dx) {
        if (panning) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // The 0.01 tolerance keeps float rounding from treating a fitted image as larger than the
        // view.
        boolean imageBigger = rect.width() > viewWidth + 0.01F || rect.height() > viewHeight + 0.01F;
        if (!imageBigger) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        } else if (scaling) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        if (dx > 0 && (int) rect.left >= 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        if (dx < 0 && (int) rect.right <= viewWidth) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /**
     * Before the first layout viewWidth is 0, so the fit waits for onGlobalLayout. Otherwise it
     * runs at once.
     */
    public void fitWhenReady() {
        if (viewWidth == 0) {
            pendingFit = true;
        } else {
            fitToView();
        }
    }

    /**
     * Maps the drawable's intrinsic bounds through the gesture matrix to on-screen coordinates.
     * Without a drawable the result is an empty rect at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix m = matrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(rect);
        }
        return rect;
    }

    /**
     * On an axis where the image is at least as large as the view, any gap at an edge is closed.
     * On an axis where it is smaller, the image is centered. Example: view width 1000, image width
     * 600, right edge at 900: deltaX = 500 - 900 + 300 = -100, which moves left from 300 to 200.
     */
    private void centerImage() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rectF = getMatrixRectF();
        float deltaX = 0, deltaY = 0;
        if (rectF.width() >= viewWidth) {
            if (rectF.left > 0) {
                deltaX = -rectF.left;
            }
            if (rectF.right < viewWidth) {
                deltaX = viewWidth - rectF.right;
            }
        }

        if (rectF.height() >= viewHeight) {
            if (rectF.top > 0) {
                deltaY = -rectF.top;
            }
            if (rectF.bottom < viewHeight) {
                deltaY = viewHeight - rectF.bottom;
            }
        }

        if (rectF.width() < viewWidth) {
            deltaX = viewWidth / 2f - rectF.right + rectF.width() / 2f;
        }

        if (rectF.height() < viewHeight) {
            deltaY = viewHeight / 2f - rectF.bottom + rectF.height() / 2f;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * When both sides are smaller or both are larger, the smaller view/image ratio is used, so
     * small images are enlarged: 500x400 in 1000x2000 gives min(2, 5) = 2. When only one side is
     * too large, only that side is shrunk: 2000x1000 in 1000x2000 gives 0.5. When one side is
     * larger and the other matches the view size, both ratios are 1 and the scale stays 1.
     */
    private void fitToView() {
        Drawable d = getDrawable();
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();

        float scale;
        if ((w < viewWidth && h < viewHeight) || (w > viewWidth && h > viewHeight)) {
            scale = Math.min(viewWidth * 1f / w, viewHeight * 1f / h);
        } else {
            float wr = 1f;
            float hr = 1f;
            if (h > viewHeight) {
                hr = viewHeight * 1f / h;
            } else if (w > viewWidth) {
                wr = viewWidth * 1f / w;
            }
            scale = Math.min(wr, hr);
        }
        // The image is centered first and then scaled about the view's center, so it stays
        // centered. The offsets use integer division.
        int offset_x = viewWidth / 2 - w / 2;
        int offset_y = viewHeight / 2 - h / 2;
        matrix.reset();
        matrix.postTranslate(offset_x, offset_y);
        matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
        setImageMatrix(matrix);
        // The zoom bounds are recomputed from each new fit.
        fitScale = scale;
        maxScale = 4 * scale;
        doubleTapScale = 2.5f * scale;
        minScale = scale / 4;
        maxScaleLimit = maxScale * 5;
    }

    /**
     * Sends a string event to the host and passes this view along. Nothing is sent if the host is
     * gone or was never set.
     */
    private void notifyShowMenu() {
        if (actionListener != null && actionListener.get() != null) {
            actionListener.get().handleEvent("ACTION_SHOW_MENU_IMMEDIATE", this);
        }
    }

    private void notifyClose() {
        if (actionListener != null && actionListener.get() != null) {
            actionListener.get().handleEvent("ACTION_CLOSE_IMMEDIATE", this);
        }
    }

    /**
     * Straight-line distance of the move, compared with the slop in pixels.
     */
    private boolean isDragBeyondSlop(float dx, float dy) {
        double distance = Math.sqrt(dx * dx + dy * dy);
        return distance > TOUCH_SLOP;
    }

    /**
     * Returns 0 before layout, which avoids dividing by a zero height. The sign of the offset is
     * ignored, so dragging up or down counts the same.
     */
    private float getVerticalDragRatio() {
        return translateY != 0 && viewHeight != 0 ? Math.abs(translateY / viewHeight) : 0;
    }

    private void resetDrag() {
        translateY = 0;
        translateX = 0;
        panning = false;
    }

    /**
     * Both checks read the scale before any posted step runs, and fitScale is below maxScale, so
     * at most one step is posted. Resetting lastPointerCount makes the next event re-seed the
     * focus point.
     */
    private void clampScale() {
        lastPointerCount = 0;
        float scale = getScale();
        if (scale < fitScale) {
            post(new ScaleStepRunnable(fitScale, viewWidth / 2, viewHeight / 2));
        }
        scale = getScale();
        if (scale > maxScale) {
            post(new ScaleStepRunnable(maxScale, viewWidth / 2, viewHeight / 2));
        }
    }

    /**
     * The matrix is only ever scaled uniformly and translated, so the x scale entry is the zoom.
     */
    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Plays the overscroll offset back to 0 over 300 ms and restores full opacity. The first
     * update only records the start value, so the later per-frame differences add up to about
     * minus the offset. Example: translateY = 300 moves the image up by about 300 px. Returns
     * whether any animation started.
     */
    private boolean animateResetTranslation() {
        if (translateX != 0 || translateY != 0) {
            List<Animator> animatorList = new ArrayList<>(3);
            if (translateX != 0) {
                ValueAnimator transX = ValueAnimator.ofFloat(translateX, 0);
                animatorList.add(transX);
                transX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    float lastValue = 0;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (lastValue != 0) {
                            matrix.postTranslate(value - lastValue, 0);
                            setImageMatrix(matrix);
                        }
                        lastValue = value;
                    }
                });
            }
            if (translateY != 0) {
                ValueAnimator transY = ValueAnimator.ofFloat(translateY, 0);
                animatorList.add(transY);
                transY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    float lastValue = 0;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (lastValue != 0) {
                            matrix.postTranslate(0, value - lastValue);
                            setImageMatrix(matrix);
                        }
                        lastValue = value;
                    }
                });
            }
            if (alpha != 255) {
                ValueAnimator animator = ValueAnimator.ofInt(alpha, 255);
                animatorList.add(animator);
                animator.addUpdateListener(animation -> applyAlpha((int) animation.getAnimatedValue()));
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(animatorList);
            animatorSet.start();
            return true;
        }
        return false;
    }

    /**
     * True from a long press until the next move past the slop, ACTION_UP or ACTION_CANCEL.
     */
    public boolean getLongPressState() {
        return longPressed;
    }

    /**
     * The Scroller works in scroll-offset space, where the position is minus the image's left and
     * top. Each frame moves the image by the difference: an x going from 100 to 120 calls
     * postTranslate(-20). The frame then re-posts itself every 16 ms until the scroll finishes.
     */
    private class FlingRunnable implements Runnable {

        private Scroller scroller;
        private int lastX;
        private int lastY;

        public FlingRunnable(Context context) {
            scroller = new Scroller(context);
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                // A new Scroller reports finished, so a fling that was never started ends here at
                // once and still restores full opacity.
                applyAlpha(255);
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                matrix.postTranslate(lastX - newX, lastY - newY);
                setImageMatrix(matrix);
                lastX = newX;
                lastY = newY;
                postDelayed(this, 16);
            } else {
                applyAlpha(255);
            }
        }

        public void stop() {
            scroller.forceFinished(true);
        }

        /**
         * Fling range on each axis: when there is no overscroll on that axis and the image is
         * larger than the view, the range runs from 0 to the overflow. Otherwise the axis is
         * pinned at its start. No fling starts when both start positions already equal their
         * maximums.
         */
        private void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            final RectF rect = getMatrixRectF();
            if (rect == null) return;
            int startX = Math.round(-rect.left);
            int minX, maxX, minY, maxY;
            if (Float.compare(translateX, 0) == 0) {
                if (rect.width() <= viewWidth) {
                    minX = maxX = startX;
                } else {
                    minX = 0;
                    maxX = Math.round(rect.width() - viewWidth);
                }
            } else {
                minX = maxX = startX;
            }
            int startY = Math.round(-rect.top);
            if (Float.compare(translateY, 0) == 0) {
                if (rect.height() <= viewHeight) {
                    minY = maxY = startY;
                } else {
                    minY = 0;
                    maxY = Math.round(rect.height() - viewHeight);
                }
            } else {
                minY = maxY = startY;
            }
            lastX = startX;
            lastY = startY;
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
            }
        }
    }

    //比例变化时的延迟过程
    private class ScaleStepRunnable implements Runnable {
        /**
         * Each step scales by 7%. Going from 0.5 to 1.25 takes about 14 steps and one final
         * correction.
         */
        private final float ZOOM_IN_FACTOR = 1.07f;
        private final float ZOOM_OUT_FACTOR = 0.93f;

        private float targetScale;
        private float pivotX;
        private float pivotY;
        private float stepFactor;

        public ScaleStepRunnable(float targetScale, float pivotX, float pivotY) {
            this.targetScale = targetScale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            // The direction is fixed once, from the scale at construction time.
            if (getScale() < this.targetScale) {
                stepFactor = ZOOM_IN_FACTOR;
            }
            if (getScale() > this.targetScale) {
                stepFactor = ZOOM_OUT_FACTOR;
            }
        }

        @Override
        public void run() {
            // Each step zooms about the pivot, closes edge gaps and re-posts itself until the
            // target is reached or passed.
            scaleAnimating = true;
            matrix.postScale(stepFactor, stepFactor, pivotX, pivotY);
            centerImage();
            setImageMatrix(matrix);
            float currentScale = getScale();
            if ((stepFactor > 1f && currentScale < targetScale)
                    || (stepFactor < 1f && currentScale > targetScale)) {
                postDelayed(this, 16);
            } else {
                // Corrects the overshoot so the zoom lands exactly on the target. Example:
                // stopping at 1.31 with a target of 1.25 applies 1.25 / 1.31.
                float lastFactor = targetScale / currentScale;
                matrix.postScale(lastFactor, lastFactor, pivotX, pivotY);
                centerImage();
                setImageMatrix(matrix);
                scaleAnimating = false;
            }
        }
    }

    /**
     * The listener is called when a transition animator ends, and startExitTransition also
     * replaces it.
     */
    public void setTransformListener(TransformListener transformListener) {
        this.transformListener = transformListener;
    }

    /**
     * Animates eight values of currentState between the two end states and invalidates on each
     * frame, so onDraw redraws. OUT starts from the current opacity and fades to 0.
     */
    private void animateTransition() {
        needsTransition = false;
        if (currentState == null) {
            return;
        }
        ImageState fromState;
        ImageState toState;
        if (mode == Mode.IN) {
            fromState = thumbState;
            toState = fullState;
        } else if (mode == Mode.OUT) {
            fromState = fullState;
            fromState.alpha = alpha;
            toState = thumbState;
            toState.alpha = 0;
        } else {
            return;
        }
        // A running fade would keep writing alpha, so it is stopped before the transition takes
        // over the alpha.
        cancelAlphaAnimator();
        transitionAnimator = new ValueAnimator();
        transitionAnimator.setDuration(TRANSITION_DURATION);
        transitionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        PropertyValuesHolder animScaleHolder = PropertyValuesHolder.ofFloat("animScale", fromState.scale, toState.scale);
        PropertyValuesHolder animAlphaHolder = PropertyValuesHolder.ofInt("animAlpha", fromState.alpha, toState.alpha);
        PropertyValuesHolder animLeftHolder = PropertyValuesHolder.ofFloat("animLeft", fromState.left, toState.left);
        PropertyValuesHolder animTopHolder = PropertyValuesHolder.ofFloat("animTop", fromState.top, toState.top);
        PropertyValuesHolder animWidthHolder = PropertyValuesHolder.ofFloat("animWidth", fromState.width, toState.width);
        PropertyValuesHolder animHeightHolder = PropertyValuesHolder.ofFloat("animHeight", fromState.height, toState.height);
        PropertyValuesHolder animTopPadHolder = PropertyValuesHolder.ofFloat("animTopPad", fromState.topPad, toState.topPad);
        PropertyValuesHolder animBottomPadHolder = PropertyValuesHolder.ofFloat("animBottomPad", fromState.bottomPad, toState.bottomPad);
        transitionAnimator.setValues(animScaleHolder, animAlphaHolder, animLeftHolder, animTopHolder, animWidthHolder, animHeightHolder, animTopPadHolder, animBottomPadHolder);
        transitionAnimator.addUpdateListener(animation -> {
            currentState.alpha = (int) animation.getAnimatedValue("animAlpha");
            currentState.scale = (float) animation.getAnimatedValue("animScale");
            currentState.left = (float) animation.getAnimatedValue("animLeft");
            currentState.top = (float) animation.getAnimatedValue("animTop");
            currentState.width = (float) animation.getAnimatedValue("animWidth");
            currentState.height = (float) animation.getAnimatedValue("animHeight");
            currentState.topPad = (float) animation.getAnimatedValue("animTopPad");
            currentState.bottomPad = (float) animation.getAnimatedValue("animBottomPad");
            invalidate();
        });
        // The mode can change before the end callback, for example through startExitTransition.
        // The listener always gets the mode the animator began with, even if it was cancelled.
        Mode modeAtStart = mode;
        transitionAnimator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (transformListener != null) {
                    transformListener.onTransformEnd(modeAtStart);
                }
                if (!cancelled) {
                    // Only a completed enter transition returns to NORMAL at full opacity, which
                    // hands drawing back to the image matrix.
                    if (mode == Mode.IN) {
                        mode = Mode.NORMAL;
                        applyAlpha(255);
                    }
                }
            }
        });
        transitionAnimator.start();
    }

    private void cancelAlphaAnimator() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
    }

    /**
     * Has an effect only before the first draw has started the transition. It then switches
     * straight to NORMAL and fades the host back to full opacity.
     */
    public void resetToNormal() {
        if (needsTransition) {
            needsTransition = false;
            mode = Mode.NORMAL;
            animateAlpha(alpha, 255);
        }
    }

    /**
     * Dropping the states makes the next draw rebuild them from the new rectangle.
     */
    public void setThumbRect(Rect thumbRect) {
        this.thumbRect = thumbRect;
        this.currentState = null;
        this.fullState = null;
        this.thumbState = null;
    }

    public void setVisibleRect(Rect visibleRect) {
        this.visibleRect = visibleRect;
    }

    /**
     * The thumbnail scale covers its box and the full scale fits the view. Example: a 1000x500
     * image in a 200x200 thumbnail gives max(0.2, 0.4) = 0.4. In a 1080x1920 view it gives
     * min(1.08, 3.84) = 1.08, which is a 1080x540 box at left 0 and top 690.
     */
    private void initStates() {
        if (getDrawable() == null || (thumbState != null && fullState != null && currentState != null)) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        imageWidth = getDrawable().getIntrinsicWidth();
        imageHeight = getDrawable().getIntrinsicHeight();
        thumbState = new ImageState();
        thumbState.alpha = alpha;
        // Without a thumbnail rectangle the thumbnail state is an empty box at the origin with
        // scale 0.
        if (thumbRect == null) {
            thumbRect = new Rect();
        }
        thumbState.left = thumbRect.left;
        thumbState.top = thumbRect.top;
        thumbState.width = thumbRect.width();
        thumbState.height = thumbRect.height();
        float scaleX = thumbRect.width() / (float) imageWidth;
        float scaleY = thumbRect.height() / (float) imageHeight;
        thumbState.scale = scaleX > scaleY ? scaleX : scaleY;
        scaleX = getWidth() / (float) imageWidth;
        scaleY = getHeight() / (float) imageHeight;
        fullState = new ImageState();
        fullState.scale = scaleX < scaleY ? scaleX : scaleY;
        fullState.alpha = 255;
        width = (int) (imageWidth * fullState.scale);
        height = (int) (imageHeight * fullState.scale);
        fullState.left = (getWidth() - width) / 2.0F;
        fullState.top = (getHeight() - height) / 2.0F;
        fullState.width = width;
        fullState.height = height;
        // Example: visibleRect top 30 and bottom 270 on a 300 px thumbnail give topPad = bottomPad
        // = 0.1. Pads stay 0 when the rect already covers the full height.
        if (visibleRect != null && thumbState.height != 0) {
            if (visibleRect.top > 0) {
                thumbState.topPad = visibleRect.top * 1f / thumbState.height;
            }
            if (visibleRect.bottom < thumbState.height) {
                thumbState.bottomPad = (thumbState.height - visibleRect.bottom) * 1f / thumbState.height;
            }
        }
        // An enter transition starts drawing at the thumbnail. Any other mode starts at the fitted
        // view.
        if (mode == Mode.IN) {
            currentState = thumbState.clone();
        } else {
            currentState = fullState.clone();
        }
    }

    /**
     * Stores the value and passes the host a fraction from 0 to 1; 224 gives about 0.878.
     */
    private void applyAlpha(int alpha) {
        this.alpha = alpha;
        if (alphaListener != null && alphaListener.get() != null) {
            float a = alpha / 255f;
            alphaListener.get().onAlphaChanged(a);
        }
    }

    /**
     * Fades the host from 0 toward 75. The transition started by the next draw cancels this fade
     * and animates alpha itself.
     */
    public void startEnterAnimation() {
        needsTransition = true;
        mode = Mode.IN;
        animateAlpha(0, 75);
        invalidate();
    }

    /**
     * Locks touch handling; nothing in this class unlocks it. Without a drawable or a size, the
     * listener is told right away that the exit ended.
     */
    public void startExitTransition(TransformListener listener) {
        touchLocked = true;
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            if (listener != null) {
                listener.onTransformEnd(Mode.OUT);
            }
            return;
        }
        setTransformListener(listener);
        prepareOutState();
        needsTransition = true;
        mode = Mode.OUT;
        invalidate();
    }

    /**
     * If an enter transition is still running, the exit starts from its current interpolated
     * state. Otherwise it starts from where the gesture matrix shows the image now. Separate
     * copies go to fullState and currentState, so animating currentState leaves the start point
     * unchanged.
     */
    private void prepareOutState() {
        ImageState stateToCopy = null;
        if (transitionAnimator != null && transitionAnimator.isRunning()) {
            transitionAnimator.cancel();
            transitionAnimator = null;
            stateToCopy = currentState;
        }
        if (stateToCopy == null) {
            initStates();
            stateToCopy = fullState;
            if (stateToCopy == null) {
                return;
            }
            RectF rectF = new RectF(0, 0, imageWidth, imageHeight);
            matrix.mapRect(rectF);
            stateToCopy.left = rectF.left;
            stateToCopy.top = rectF.top;
            stateToCopy.width = rectF.width();
            stateToCopy.height = rectF.height();
            stateToCopy.scale = getScale();
        }
        stateToCopy.alpha = alpha;
        fullState = stateToCopy.clone();
        currentState = stateToCopy.clone();
    }

    /**
     * Duration is max(300, |to - from| * 1.8): 0 to 75 takes 300 ms and 0 to 255 takes 459 ms.
     * After the first frame, the fade cancels itself if the alpha no longer matches the last value
     * it set, so a drag that changes the alpha wins.
     */
    private void animateAlpha(int from, int to) {
        if (from != to) {
            cancelAlphaAnimator();
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(Math.max(300, (int) (Math.abs(to - from) * 1.8)));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                int lastValue = -1;
                boolean canBeCanceled = false;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    if (!canBeCanceled || alpha == lastValue) {
                        canBeCanceled = true;
                        lastValue = value;
                        applyAlpha(value);
                    } else {
                        animation.cancel();
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the reference when the animator ends, whether it completed or was
                    // cancelled.
                    alphaAnimator = null;
                }
            });
            alphaAnimator = animator;
            alphaAnimator.start();
        }
    }

    /**
     * A box in view coordinates, plus the image scale inside it. topPad and bottomPad are
     * fractions of the height to clip away. All fields are primitives, so a clone is independent
     * of the original. If Object.clone fails, a new state is built from the box, alpha and scale.
     */
    private static class ImageState implements Cloneable {
        float left;
        float top;
        float width;
        float height;
        float topPad = 0;
        float bottomPad = 0;
        int alpha;
        float scale;

        @Override
        protected ImageState clone() {
            try {
                return (ImageState) super.clone();
            } catch (CloneNotSupportedException err) {
                err.printStackTrace();
            } catch (ClassCastException err) {
                err.printStackTrace();
            }
            ImageState state = new ImageState();
            state.left = this.left;
            state.top = this.top;
            state.width = this.width;
            state.height = this.height;
            state.alpha = this.alpha;
            state.scale = this.scale;
            return state;
        }
    }

    /**
     * NORMAL draws through the image matrix. IN and OUT are drawn by onDraw from currentState.
     */
    public enum Mode {
        IN, OUT, NORMAL
    }

    /**
     * Called with the mode the transition started in, or immediately with OUT when an exit cannot
     * be animated.
     */
    public interface TransformListener {
        void onTransformEnd(Mode mode);
    }

    /**
     * Receives the viewer's opacity as a fraction from 0 to 1, for example for dimming a backdrop.
     */
    public interface AlphaListener {
        void onAlphaChanged(float alpha);
    }

    /**
     * When the image loads, the matrix scale type is set again, the drawable is replaced and a fit
     * is requested. A failed load leaves the current image as it is.
     */
    public void setUrl(String url) {
        ImageLoader.loadUrlWithCallback(getContext(), url, new ImageCallback() {
            @Override
            public void onResourceReady(Drawable resource, Bitmap bitmap) {
                setScaleType(ScaleType.MATRIX);
                setImageDrawable(resource);
                fitWhenReady();
            }

            @Override
            public void onLoadFailed() {
            }
        });
    }
}
