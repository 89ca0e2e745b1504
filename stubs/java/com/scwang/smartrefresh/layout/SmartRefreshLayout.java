// Stand-in for SmartRefreshLayout 1.x SmartRefreshLayout: holds one content view, calls its listeners on pull-to-refresh and pull-up load-more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.c.j_2;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.e.b_2;
import com.scwang.smartrefresh.layout.e.d_2;
import com.scwang.smartrefresh.layout.e.e_2;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements j_2 {
    /** Refresh listener (g1) and load-more listener (h1). */
    protected d_2 g1;
    protected b_2 h1;
    /** Refresh enabled (k0), load-more enabled (D), no more data (b1). */
    protected boolean k0 = true;
    protected boolean D;
    protected boolean b1;
    /** Y of the last ACTION_DOWN. */
    protected float k;

    private final RefreshKernel kernel = new RefreshKernel() {
    };
    private final int touchSlop;
    private final int headerHeight;
    private int footerHeight;
    private boolean autoLoadMore = true;
    private boolean overScrollDrag = true;
    private boolean dragging;
    private RefreshState state = RefreshState.None;
    private RefreshHeader header;
    private RefreshFooter footer;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(100);
        footerHeight = dp(60);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- settings ----

    /** setEnableRefresh */
    public RefreshLayout h(boolean enable) {
        k0 = enable;
        return this;
    }

    /** setEnableLoadMore */
    public RefreshLayout s(boolean enable) {
        D = enable;
        return this;
    }

    /** setEnableAutoLoadMore: lifting the finger at the end of the content starts a load. */
    public RefreshLayout c(boolean enable) {
        autoLoadMore = enable;
        return this;
    }

    /** setEnableOverScrollDrag: the content may be dragged past its ends. */
    public RefreshLayout g(boolean enable) {
        overScrollDrag = enable;
        return this;
    }

    /** setFooterHeight, in dp. */
    public RefreshLayout j(float heightDp) {
        footerHeight = dp(heightDp);
        if (footer != null) {
            footer.getView().getLayoutParams().height = footerHeight;
            footer.getView().requestLayout();
        }
        return this;
    }

    /** setNoMoreData */
    public RefreshLayout a(boolean noMoreData) {
        b1 = noMoreData;
        return this;
    }

    /** setRefreshHeader */
    public RefreshLayout a(RefreshHeader refreshHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = refreshHeader;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        header.onInitialized(kernel, headerHeight, headerHeight * 2);
        return this;
    }

    /** setRefreshFooter */
    public RefreshLayout a(RefreshFooter refreshFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = refreshFooter;
        footer.getView().setVisibility(state == RefreshState.Loading ? VISIBLE : GONE);
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
        return this;
    }

    public RefreshHeader getRefreshHeader() {
        return header;
    }

    public RefreshState getState() {
        return state;
    }

    /** isEnableRefreshOrLoadMore */
    protected boolean v(boolean enable) {
        return enable;
    }

    // ---- listeners ----

    /** setOnRefreshListener */
    public RefreshLayout a(d_2 listener) {
        g1 = listener;
        return this;
    }

    /** setOnLoadMoreListener */
    public RefreshLayout a(b_2 listener) {
        h1 = listener;
        return this;
    }

    /** setOnRefreshLoadMoreListener */
    public RefreshLayout a(e_2 listener) {
        g1 = listener;
        h1 = listener;
        return this;
    }

    public RefreshLayout setOnRefreshListener(final OnRefreshListener listener) {
        return a(listener == null ? null : new d_2() {
            @Override
            public void b(j_2 refreshLayout) {
                listener.onRefresh(refreshLayout);
            }
        });
    }

    public RefreshLayout setOnLoadMoreListener(b_2 listener) {
        return a(listener);
    }

    // ---- states ----

    private void notifyState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
        }
        if (footer != null) {
            footer.getView().setVisibility(newState == RefreshState.Loading ? VISIBLE : GONE);
        }
    }

    protected void setStateRefreshing(boolean isNotifyListener) {
        notifyState(RefreshState.Refreshing);
        if (header != null) {
            header.onMoving(false, 1f, headerHeight, headerHeight, headerHeight * 2);
            header.a(this, headerHeight, headerHeight * 2);
        }
        if (isNotifyListener && g1 != null) {
            g1.b(this);
        }
    }

    private void setStateLoading() {
        notifyState(RefreshState.Loading);
        if (h1 != null) {
            h1.a(this);
        }
    }

    /** finishRefresh, after the given delay in ms. */
    public RefreshLayout a(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) {
                    return;
                }
                int finishDelay = header != null ? header.onFinish(SmartRefreshLayout.this, true) : 0;
                notifyState(RefreshState.RefreshFinish);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state == RefreshState.RefreshFinish) {
                            d(0);
                        }
                    }
                }, finishDelay);
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** finishLoadMore, after the given delay in ms. */
    public RefreshLayout c(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Loading) {
                    notifyState(RefreshState.LoadFinish);
                    d(0);
                }
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** Moves the content back to the given offset; at 0 a pull or a finished state ends in None. */
    public void d(int offset) {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (offset == 0 && state != RefreshState.Refreshing && state != RefreshState.Loading) {
            if (header != null) {
                header.onMoving(false, 0f, 0, headerHeight, headerHeight * 2);
            }
            notifyState(RefreshState.None);
        }
    }

    /** Hands a fling on to the content; this stand-in tracks no velocity, so only subclasses call it. */
    protected void h(float velocity) {
    }

    // ---- touch ----

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            k = ev.getY();
            dragging = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Whether a move to y starts a pull: past the touch slop, at the content's end, with that pull allowed. */
    private boolean canStartPull(float y) {
        View content = getContent();
        float dy = y - k;
        if (state != RefreshState.None || content == null || Math.abs(dy) < touchSlop) {
            return false;
        }
        return dy > 0 ? !content.canScrollVertically(-1) && (v(k0) || overScrollDrag)
                : !content.canScrollVertically(1) && (v(D) && !b1 || overScrollDrag);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canStartPull(ev.getY())) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!dragging) {
            if (action == MotionEvent.ACTION_MOVE && canStartPull(ev.getY())) {
                dragging = true;
            } else {
                // With no child taking the touch, the layout keeps it so that a pull can follow.
                return action == MotionEvent.ACTION_DOWN && (v(k0) || v(D) || overScrollDrag) || super.onTouchEvent(ev);
            }
        }
        int offset = (int) ((ev.getY() - k) / 2);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (offset > 0 && v(k0)) {
                    notifyState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    if (header != null) {
                        header.onMoving(true, 1f * offset / headerHeight, offset, headerHeight, headerHeight * 2);
                    }
                } else if (offset < 0 && v(D) && !b1) {
                    notifyState(RefreshState.PullUpToLoad);
                } else if (overScrollDrag && getContent() != null) {
                    getContent().setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    if (header != null) {
                        header.b(this, headerHeight, headerHeight * 2);
                    }
                    setStateRefreshing(true);
                } else if (state == RefreshState.PullUpToLoad && (-offset >= footerHeight || autoLoadMore)) {
                    setStateLoading();
                } else {
                    d(0);
                }
                return true;
            default:
                return true;
        }
    }
}
