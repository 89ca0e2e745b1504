// Stand-in for SmoothRefreshLayout's HorizontalSmoothRefreshLayout: holds one content view; pulling past its left edge refreshes, past its right edge loads more.
package me.dkzwm.widget.srl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class HorizontalSmoothRefreshLayout extends FrameLayout {
    private final int triggerDistance;
    private View headerView;
    private View footerView;
    private RefreshingListenerAdapter listener;
    private boolean disableRefresh;
    private boolean disableLoadMore;
    private boolean busy;
    private float downX;

    public HorizontalSmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalSmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setHeaderView(View view) {
        headerView = replaceEdgeView(headerView, view, Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void setFooterView(View view) {
        footerView = replaceEdgeView(footerView, view, Gravity.END | Gravity.CENTER_VERTICAL);
    }

    private View replaceEdgeView(View old, View view, int gravity) {
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setOnRefreshListener(RefreshingListenerAdapter listener) {
        this.listener = listener;
    }

    public void setDisableRefresh(boolean disable) {
        disableRefresh = disable;
    }

    public void setDisableLoadMore(boolean disable) {
        disableLoadMore = disable;
    }

    public void refreshComplete() {
        busy = false;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || busy || listener == null) {
            return false;
        }
        View content = getContent();
        float dx = ev.getX() - downX;
        if (content == null || Math.abs(dx) < triggerDistance) {
            return false;
        }
        boolean refresh = dx > 0;
        if (refresh ? disableRefresh || content.canScrollHorizontally(-1)
                : disableLoadMore || content.canScrollHorizontally(1)) {
            return false;
        }
        busy = true;
        View edge = refresh ? headerView : footerView;
        if (edge != null) {
            edge.setVisibility(VISIBLE);
        }
        listener.onRefreshBegin(refresh);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return busy || super.onTouchEvent(ev);
    }
}
