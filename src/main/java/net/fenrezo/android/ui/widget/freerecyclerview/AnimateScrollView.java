/*
 * A horizontally scrolling row that turns off over-scroll. When it is the row last touched, it
 * reports each new scroll offset to its FreeRecyclerView so the other rows follow.
 */
package net.fenrezo.android.ui.widget.freerecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

public class AnimateScrollView extends HorizontalScrollView {

    int scrollPosition;
    private FreeRecyclerView recyclerView;

    private final VelocityTracker velocityTracker = null;
    private int downX, downY;

    /**
     * Shared by all rows and set on ACTION_DOWN, so only the touched row drives the others. The
     * weak reference does not keep a removed row alive.
     */
    private static WeakReference<AnimateScrollView> touchedView;

    /**
     * The list comes from the view tag, which the adapters set to the RecyclerView. A tag of any
     * other type fails the cast.
     */
    private FreeRecyclerView getMyRecyclerView() {
        if (recyclerView == null) {
            recyclerView = (FreeRecyclerView) getTag();
        }
        return recyclerView;
    }

    public AnimateScrollView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public AnimateScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchedView = new WeakReference<AnimateScrollView>(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Scroll changes of the row the user last touched, including its fling, are forwarded so
        // the other visible rows follow this offset.
        if (touchedView != null && touchedView.get() == this) {
            getMyRecyclerView().scrollAllItems(l);
        }
    }
}
