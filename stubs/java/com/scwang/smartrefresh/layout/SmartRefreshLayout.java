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
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;
    protected boolean mEnableRefresh = true;
    protected boolean mEnableLoadMore;
    protected boolean mFooterNoMoreData;
    /** Y of the last ACTION_DOWN. */
    protected float mTouchY;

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

    public RefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
        return this;
    }

    /** Lifting the finger at the end of the content starts a load. */
    public RefreshLayout setEnableAutoLoadMore(boolean enable) {
        // Here the flag only lets a released pull-up start loading however short the pull, whereas
        // SmartRefreshLayout also starts loading on its own once the content is scrolled to its
        // end.
        autoLoadMore = enable;
        return this;
    }

    /** The content may be dragged past its ends. */
    public RefreshLayout setEnableOverScrollDrag(boolean enable) {
        overScrollDrag = enable;
        return this;
    }

    /** In dp. */
    public RefreshLayout setFooterHeight(float heightDp) {
        footerHeight = dp(heightDp);
        if (footer != null) {
            footer.getView().getLayoutParams().height = footerHeight;
            footer.getView().requestLayout();
        }
        return this;
    }

    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mFooterNoMoreData = noMoreData;
        return this;
    }

    public RefreshLayout setRefreshHeader(RefreshHeader refreshHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = refreshHeader;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        header.onInitialized(kernel, headerHeight, headerHeight * 2);
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter refreshFooter) {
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

    protected boolean isEnableRefreshOrLoadMore(boolean enable) {
        return enable;
    }

    // ---- listeners ----

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        return this;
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
            // The footer is only shown or hidden here and gets no state callback, whereas
            // SmartRefreshLayout lays it out below the content and reveals it as the content is
            // pulled up.
            footer.getView().setVisibility(newState == RefreshState.Loading ? VISIBLE : GONE);
        }
    }

    protected void setStateRefreshing(boolean isNotifyListener) {
        notifyState(RefreshState.Refreshing);
        if (header != null) {
            header.onMoving(false, 1f, headerHeight, headerHeight, headerHeight * 2);
            header.onStartAnimator(this, headerHeight, headerHeight * 2);
        }
        if (isNotifyListener && mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void setStateLoading() {
        notifyState(RefreshState.Loading);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    /** After the given delay in ms. */
    public RefreshLayout finishRefresh(int delayed) {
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
                            animSpinner(0);
                        }
                    }
                }, finishDelay);
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** After the given delay in ms. */
    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Loading) {
                    notifyState(RefreshState.LoadFinish);
                    animSpinner(0);
                }
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** Moves the content back to the given offset; at 0 a pull or a finished state ends in None. */
    public void animSpinner(int offset) {
        // The offset is set at once with no animation, unlike SmartRefreshLayout, whose
        // animSpinner runs an animator toward the target offset.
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
    protected void animSpinnerBounce(float velocity) {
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
            mTouchY = ev.getY();
            dragging = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Whether a move to y starts a pull: past the touch slop, at the content's end, with that pull allowed. */
    private boolean canStartPull(float y) {
        View content = getContent();
        float dy = y - mTouchY;
        if (state != RefreshState.None || content == null || Math.abs(dy) < touchSlop) {
            return false;
        }
        return dy > 0 ? !content.canScrollVertically(-1) && (isEnableRefreshOrLoadMore(mEnableRefresh) || overScrollDrag)
                : !content.canScrollVertically(1) && (isEnableRefreshOrLoadMore(mEnableLoadMore) && !mFooterNoMoreData || overScrollDrag);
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
                return action == MotionEvent.ACTION_DOWN && (isEnableRefreshOrLoadMore(mEnableRefresh) || isEnableRefreshOrLoadMore(mEnableLoadMore) || overScrollDrag) || super.onTouchEvent(ev);
            }
        }
        // The pull is half the finger's travel, linear and unbounded, whereas SmartRefreshLayout
        // damps the drag so that it approaches a maximum drag height.
        int offset = (int) ((ev.getY() - mTouchY) / 2);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (offset > 0 && isEnableRefreshOrLoadMore(mEnableRefresh)) {
                    notifyState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    if (header != null) {
                        header.onMoving(true, 1f * offset / headerHeight, offset, headerHeight, headerHeight * 2);
                    }
                } else if (offset < 0 && isEnableRefreshOrLoadMore(mEnableLoadMore) && !mFooterNoMoreData) {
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
                        header.onReleased(this, headerHeight, headerHeight * 2);
                    }
                    setStateRefreshing(true);
                } else if (state == RefreshState.PullUpToLoad && (-offset >= footerHeight || autoLoadMore)) {
                    setStateLoading();
                } else {
                    animSpinner(0);
                }
                return true;
            default:
                return true;
        }
    }
}
