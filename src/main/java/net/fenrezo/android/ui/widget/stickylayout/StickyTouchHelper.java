/*
 * Turns a view's raw touch events into nested-scrolling calls, so a view that does not scroll
 * itself can drive a nested-scrolling parent. onInterceptTouchEvent starts a vertical nested
 * scroll on down and claims the gesture once the finger passes the touch slop; onTouchEvent then
 * sends each move's delta as a nested pre-scroll and, on release, a nested pre-fling when fast
 * enough. Raw screen Y is used, so the view's own movement does not distort the deltas.
 * onInterceptTouchEvent creates the velocity tracker, so it must see a gesture before onTouchEvent
 * does.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class StickyTouchHelper implements NestedScrollingChild {
    private View target;

    public StickyTouchHelper(View target, Context context) {
        init(target, context);
    }

    private void init(View target, Context context) {
        this.target = target;
        // Enabling also creates the child helper bound to target.
        setNestedScrollingEnabled(true);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop();
    }

    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;

    /**
     * Raw Y of the previous event; -1 until the first down.
     */
    private float lastY = -1;
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    /**
     * Sum of window offsets the parent reported during the current gesture, reset on down and
     * applied to the tracker's copy of each event.
     */
    private final int[] nestedOffset = new int[2];

    private int getRawYInt(MotionEvent event) {
        // Rounds to the nearest pixel: 120.6 gives 121.
        return (int) (event.getRawY() + 0.5f);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean eventAddedToVelocityTracker = false;
        // The copy is offset and fed to the tracker, leaving the delivered event untouched; it is
        // recycled at the end.
        final MotionEvent vtEvent = MotionEvent.obtain(event);
        final int actionMasked = MotionEventCompat.getActionMasked(event);
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedOffset[1] = 0;
            nestedOffset[0] = 0;
        }
        vtEvent.offsetLocation(nestedOffset[0], nestedOffset[1]);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                velocityTracker.addMovement(vtEvent);
                eventAddedToVelocityTracker = true;
                // Pixels per second, capped at the maximum; the sign flip matches dy = lastY - y,
                // so a finger moving up at 800 px/s reads -800 and becomes 800.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityY = -velocityTracker.getYVelocity();
                // Only a pre-fling is dispatched, and only above the minimum; the nested scroll
                // ends either way.
                if (Math.abs(velocityY) > minFlingVelocity) {
                    dispatchNestedPreFling(0, velocityY);
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel skips the tracker and just ends the touch.
                eventAddedToVelocityTracker = true;
                endTouch();
                break;
            // Down falls through to the move case, where its delta is 0 against the lastY it has
            // just set.
            case MotionEvent.ACTION_DOWN:
                lastY = getRawYInt(event);
                velocityTracker.clear();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                // 按下后继续按移动处理
            case MotionEvent.ACTION_MOVE:
                int y = getRawYInt(event);
                // Positive when the finger moves up: lastY 500 and y 480 give 20.
                int dy = (int) (lastY - y);
                // The parent's window shift is applied to the tracker copy and added to the
                // running offset for later events.
                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    dy -= scrollConsumed[1];
                    vtEvent.offsetLocation(scrollOffset[0], scrollOffset[1]);
                    nestedOffset[0] += scrollOffset[0];
                    nestedOffset[1] += scrollOffset[1];
                }
                // Updated on every move, whether or not the parent consumed anything.
                lastY = getRawYInt(event);
            default:

                break;
        }
        if (!eventAddedToVelocityTracker) {
            velocityTracker.addMovement(vtEvent);
        }
        vtEvent.recycle();
        // Every event is reported as handled.
        return true;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
                                           int[] offsetInWindow) {
        return getChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return getChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getChildHelper().stopNestedScroll();
    }

    private void endTouch() {
        // Clears tracker samples and ends the nested scroll; the tracker itself is kept for reuse.
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        stopNestedScroll();
    }

    private NestedScrollingChildHelper childHelper;

    private NestedScrollingChildHelper getChildHelper() {
        if (childHelper == null) {
            childHelper = new NestedScrollingChildHelper(target);
        }
        return childHelper;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        ensureVelocityTracker();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = getRawYInt(event);
                velocityTracker.clear();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                int y = getRawYInt(event);
                int yDiff = (int) (lastY - y);
                // lastY is not updated here, so the gesture is claimed once the finger is past the
                // slop, up or down, from the down position.
                if (Math.abs(yDiff) > touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }
}
