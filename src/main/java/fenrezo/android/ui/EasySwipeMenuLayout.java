/*
 * Lays the content child out at full width and the menu child just past the right edge, then
 * reveals the menu by scrolling the whole layout horizontally: scrollX 0 is closed and scrollX
 * equal to the menu width is open. Touch handling starts a drag on a clear horizontal move,
 * follows the finger, and on release settles through switchState, which animates a Scroller that
 * computeScroll drives. The static viewCache and stateCache are shared by every instance, so
 * opening one row or touching another closes the row that was open before.
 */
package fenrezo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Row with a menu behind its right edge: the first child is the content, the second the menu.
 * Swiping left (when allowed) slides the content aside to show the menu. Only one such row is
 * open at a time; it is kept in a static cache so others can close it.
 */
public class EasySwipeMenuLayout extends ViewGroup {

    private static EasySwipeMenuLayout viewCache;
    /**
     * Describes viewCache's state only: closing some other row leaves it unchanged.
     */
    private static DrawerState stateCache = DrawerState.CLOSE;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Obtained on the first event in onTouchEvent and recycled at UP or CANCEL, so each tracker
     * covers one gesture.
     */
    private VelocityTracker velocityTracker;
    private boolean canLeftSwipe;
    /**
     * Set once a horizontal move passes touchSlop, and reset on DOWN in onInterceptTouchEvent and
     * when a gesture ends.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * The finger's previous x while dragging; each move scrolls by the difference from it.
     */
    private float lastX;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public static EasySwipeMenuLayout getViewCache() {
        return viewCache;
    }

    public static DrawerState getStateCache() {
        return stateCache;
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
        this.canLeftSwipe = canLeftSwipe;
    }

    private View getMenuView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getMenuWidth() {
        View menu = getMenuView();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    /**
     * RIGHTOPEN shows the right menu; CLOSE, and LEFTOPEN for want of a left menu, close the row.
     */
    public void switchState(DrawerState state) {
        // With no menu, or a menu measured at width 0, a RIGHTOPEN request falls through to the
        // closing branch.
        if (state == DrawerState.RIGHTOPEN && getMenuWidth() > 0) {
            if (viewCache != null && viewCache != this) {
                viewCache.closeMenu();
            }
            // Scrolling by the menu width shifts the content left by that much, so the menu, laid
            // out from the right edge, comes fully into view.
            smoothScrollTo(getMenuWidth());
            viewCache = this;
            stateCache = DrawerState.RIGHTOPEN;
        } else {
            smoothScrollTo(0);
            // Only the cached row updates stateCache, so closing a different row never marks the
            // open one as closed.
            if (viewCache == this) {
                stateCache = DrawerState.CLOSE;
            }
        }
    }

    public void closeMenu() {
        switchState(DrawerState.CLOSE);
    }

    private void smoothScrollTo(int x) {
        // Stopping any running animation first lets the new target start from the current scrollX;
        // startScroll moves by the difference over 250 ms, so going from 40 to 120 is a delta of
        // 80.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Runs while drawing; each frame applies the scroller's position and invalidates again
        // until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
            // When the parent sets no width limit, the row takes the content's own measured width.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = content.getMeasuredWidth();
            }
        }
        View menu = getMenuView();
        if (menu != null) {
            // the menu is as tall as the content and as wide as it wants
            int menuWidth = menu.getLayoutParams().width;
            // A fixed layout width is used exactly, while the negative MATCH_PARENT or
            // WRAP_CONTENT values let the menu be at most as wide as the row.
            int widthSpec = menuWidth >= 0 ? MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The width leaves the menu out, since the menu sits outside the visible bounds; the
        // height adds padding to the content height, so content 100 with padding 8 and 8 gives 116
        // before resolveSize.
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            content.layout(0, top, getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        View menu = getMenuView();
        if (menu != null) {
            // The menu starts at the right edge and stays off screen until scrollX grows.
            menu.layout(getMeasuredWidth(), top, getMeasuredWidth() + menu.getMeasuredWidth(), top + menu.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // a touch elsewhere closes the row that is open
                if (viewCache != null && viewCache != this && stateCache == DrawerState.RIGHTOPEN) {
                    viewCache.closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a mostly horizontal move beyond the slop counts: with a slop of 16, dx 30
                // and dy 10 starts a drag, while dx 30 and dy 40 is left to the parent, such as a
                // vertical list.
                if (canSwipe() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    lastX = ev.getX();
                    // Keeps the parent from taking the gesture back, and returning true sends the
                    // rest of the gesture to onTouchEvent.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // a tap on the content of an open row only closes it
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    closeMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean canSwipe() {
        // A closed row swipes only when canLeftSwipe is set, but an open row can always be dragged
        // shut.
        return getMenuWidth() > 0 && (canLeftSwipe || getScrollX() > 0);
    }

    /**
     * Drags move the row; anything else is the row's own touch, so its click still works.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Handing DOWN to the base class keeps the row's pressed state and click detection
                // working.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canSwipe() && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // A copy sent as ACTION_CANCEL ends the base class's press, so the drag is not
                    // also taken as a click; the copy is recycled right after.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (!dragging) {
                    return super.onTouchEvent(ev);
                }
                // A finger moving left makes lastX minus x positive and raises scrollX, clamped to
                // 0 through the menu width; scrollX 50, lastX 200 and x 170 give 80.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // A fast fling decides by direction, and negative velocity is leftward, so it
                    // opens. A slow release opens only past a third of the menu: a 180 menu needs
                    // scrollX above 60.
                    boolean open = Math.abs(velocity) > minFlingVelocity ? velocity < 0 : getScrollX() > getMenuWidth() / 3;
                    switchState(open ? DrawerState.RIGHTOPEN : DrawerState.CLOSE);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                // A drag consumes the release; otherwise the base class receives it, so a plain
                // tap still clicks.
                return wasDragging || super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the shared cache here keeps the static field from holding a detached view.
        if (viewCache == this) {
            viewCache = null;
            stateCache = DrawerState.CLOSE;
        }
        super.onDetachedFromWindow();
    }
}
