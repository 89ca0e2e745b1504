/*
 * Tracks scrollable children of a StickyNavLayout by giving each XRecyclerView one
 * PullRefreshTouchListener, and reports the layout's vertical scroll through getOffset for those
 * listeners to read. isScrolledToTop is a static check of whether a child shows its first content
 * item flush with its top padding.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.latex.OffsetProvider;
import app.editor.latex.PullRefreshTouchListener;

import java.util.HashMap;

import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;

public class StickyChildTracker implements OffsetProvider {
    private final StickyNavLayout stickyLayout;
    /**
     * Keyed by the child view, so each view gets at most one listener.
     */
    private final HashMap<View, PullRefreshTouchListener> trackedViews = new HashMap<>();

    public StickyChildTracker(StickyNavLayout layout) {
        this.stickyLayout = layout;
    }

    /**
     * Views other than XRecyclerView always count as at top, and an XRecyclerView without a
     * LinearLayoutManager never does. Otherwise the first fully visible item must be index 1 when
     * a refresh header exists (the header sits at index 0), or index 0 when it doesn't, and its
     * top must equal the top padding.
     */
    public static boolean isScrolledToTop(View scrollChild) {
        if (scrollChild instanceof XRecyclerView) {
            XRecyclerView xRecyclerView = (XRecyclerView) scrollChild;
            RecyclerView.LayoutManager layoutManager = xRecyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    int fvi = llm.findFirstCompletelyVisibleItemPosition();
                    if (fvi != (xRecyclerView.getRefreshHeader() == null ? 0 : 1)) {
                        return false;
                    }
                    return llm.findViewByPosition(fvi).getTop() == xRecyclerView.getPaddingTop();
                }
            return false;
        }

        return true;
    }

    public void trackChild(View view) {
        if (!(view instanceof XRecyclerView)) {
            return;
        }
        PullRefreshTouchListener listener = trackedViews.get(view);
        // Repeated calls for an already tracked view do nothing, so its listener is created and
        // attached only once.
        if (listener == null) {
            listener = new PullRefreshTouchListener(this, (XRecyclerView) view);
            trackedViews.put(view, listener);
            listener.attach();
        }
    }

    public void clear() {
        trackedViews.clear();
    }

    @Override
    public int getOffset() {
        return stickyLayout.getScrollY();
    }

}
