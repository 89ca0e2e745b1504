/*
 * A vertical list whose rows each hold a horizontal scroll view kept at one shared offset. A
 * touched row reports its offset through scrollAllItems, which smooth-scrolls every visible row
 * and the sticky header to that offset. During vertical scrolling, rows that come into view jump
 * to the same offset. The adapter must be a HeaderViewAdapter; its header at the first visible
 * position becomes a sticky view painted over the rows.
 */
package net.fenrezo.android.ui.widget.freerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.fenrezo.android.ui.R;

public class FreeRecyclerView extends RecyclerView {

    /**
     * Refreshed by updateVisibleRange. With a layout manager other than LinearLayoutManager, the
     * range keeps its old values.
     */
    private int firstVisible = 0;
    private int lastVisible = 0;
    /**
     * The last offset reported by the touched row. It is absolute, not a delta.
     */
    private int scrollX = 0;

    /**
     * The last header found at the first visible position. It is kept once rows below the headers
     * reach the top.
     */
    private View stickyView;

    private float stickyOffset;
    private HeaderViewAdapter adapter;


    public FreeRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public FreeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initScrollListener();
    }

    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        super.addOnScrollListener(listener);
    }

    private void initScrollListener() {

        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Refreshes the visible range first, which the sticky lookup below depends on.
                scrollVisibleItems(scrollX);

                stickyView = getStickyView(firstVisible, stickyView);
            }

        });
    }

    private void updateVisibleRange() {
        RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        }
    }

    /**
     * Null when no holder is bound at that position, for example for off-screen rows.
     */
    private AnimateScrollView getScrollViewAt(int position) {
        ViewHolder viewHolderForAdapterPosition = this.findViewHolderForAdapterPosition(position);
        if (viewHolderForAdapterPosition == null) {
            return null;
        }
        return findScrollView(viewHolderForAdapterPosition.itemView);
    }

    private void scrollVisibleItems(int scrollX) {
        updateVisibleRange();
        for (int i = firstVisible; i <= lastVisible; i++) {
            AnimateScrollView scrollView = getScrollViewAt(i);
            scrollItemTo(scrollView, scrollX);
        }

    }

    /**
     * Paints after the children so the sticky view lies on top. View.draw uses the view's own
     * coordinates, so the sticky view lands at the list's top-left corner.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stickyView == null) {
            return;
        }
        final int saveCount = canvas.save();
        stickyView.draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    public void scrollAllItems(int dx) {
        scrollX = dx;
        updateVisibleRange();

        for (int i = firstVisible; i <= lastVisible; i++) {
            AnimateScrollView scrollView = getScrollViewAt(i);
            smoothScrollItemTo(scrollView, dx);
        }
        if (stickyView != null) {
            smoothScrollItemTo(findScrollView(stickyView), scrollX);
        }

        // Needed because the sticky view is painted by dispatchDraw.
        invalidate();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Any adapter other than a HeaderViewAdapter throws ClassCastException here.
        this.adapter = (HeaderViewAdapter) adapter;
        super.setAdapter(adapter);
    }

    private void scrollItemTo(AnimateScrollView scrollView, int dx) {
        if (scrollView == null) {
            return;
        }
        // Jumps without animation, so newly shown rows match the offset at once.
        scrollView.scrollTo(dx, 0);
    }

    private void smoothScrollItemTo(AnimateScrollView scrollView, int dx) {
        // A row already at dx, such as the one that scrolls, is left alone, so its fling goes on.
        if (scrollView == null || scrollView.getScrollX() == dx) {
            return;
        }
        scrollView.smoothScrollTo(dx, 0);
    }

    private AnimateScrollView findScrollView(View view) {
        return view.findViewById(R.id.scroll_view);
    }

    /**
     * Returns the previous sticky view when position is not a header. Focus is turned off on a
     * newly found header.
     */
    private View getStickyView(int position, View stickyView) {
        View view = adapter.getHeaderView(position);
        if (view != null) {
            view.setFocusable(false);
            stickyView = view;
        }
        return stickyView;
    }

}
