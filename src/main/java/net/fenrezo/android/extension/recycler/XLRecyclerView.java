/*
 * Wraps a RecyclerView inside a SmartRefreshLayout and adds pull-to-refresh, load-more and a
 * placeholder indicator for loading, empty and error states. The constructor reads XML attributes
 * to build the indicator, the layout manager, the refresh header style and the inner RecyclerView,
 * in that order. It then switches refresh and load-more off until listeners are set. An adapter
 * data observer and the refresh-state hook both call checkLoadMore, which decides from the adapter
 * data, the listeners, an enclosing IRefreshContainer and the last visible position whether the
 * load-more footer is active. Touch dispatch asks that enclosing container whether over-scroll
 * dragging is allowed.
 */
package net.fenrezo.android.extension.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.oubowu.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.oubowu.pinnedsectionitemdecoration.callback.OnHeaderClickListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;


import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.pull.IXLPullView;
import net.fenrezo.android.common.widget.pull.PullViewHelper;
import net.fenrezo.android.common.widget.refresh.IRefreshContainer;
import net.fenrezo.android.extension.R;
import net.fenrezo.android.extension.recycler.header.MaterialHeader;
import net.fenrezo.android.extension.recycler.placeholder.PlaceholderView;

public class XLRecyclerView extends SmartRefreshLayout implements IXLPullView {

    /**
     * Number of screen heights (1 << 2 = 4) scrolled past which scrollToTopOrRefresh jumps instead
     * of smooth-scrolling.
     */
    private static final int SCROLL_TOP_SCREEN_COUNT = 1 << 2;
    private static final int LAYOUT_MODE_LINEAR_VERTICAL = 0;
    private static final int LAYOUT_MODE_LINEAR_HORIZONTAL = 1;
    private static final int LAYOUT_MODE_GRID = 2;
    protected RecyclerView recyclerView;

    /**
     * Placeholder for loading, empty and error states; built from attributes in readIndicatorAttrs
     * or set with setIndicator.
     */
    private PlaceholderView indicator;
    private OnHeaderClickListener pinnedHeaderClickListener;
    /**
     * Kept so checkLoadMore and the state methods can reach the adapter; assigned only in
     * setAdapter.
     */
    private RecyclerView.Adapter adapter;

    private MaterialHeader materialHeader;
    /**
     * Top padding in pixels for the built indicator, or IndicatorView.UNSET when the indicator
     * should fill the height.
     */
    private int indicatorPaddingTop;

    /**
     * True while a load-more listener is set; checkLoadMore and setRefreshEnabled enable the
     * footer only when it is true.
     */
    private boolean loadMoreEnabled = false;
    /**
     * When true, dispatchTouchEvent decides over-scroll dragging on each move; when false,
     * over-scroll dragging is kept off.
     */
    private boolean enableOverScrollDragAct = false;
    private PlaceholderView.OnReloadListener errorReloadListener;
    /**
     * Nearest ancestor implementing IRefreshContainer, looked up when attached; stays null if none
     * exists.
     */
    private IRefreshContainer parentRefreshContainer;

    /**
     * Stays null when the view is built without attributes until setLayoutManager is called; the
     * position getters throw while it is null.
     */
    protected RecyclerView.LayoutManager layoutManager;
    private static final String TAG = XLRecyclerView.class.getName();

    public XLRecyclerView(Context context) {
        this(context, null);
    }

    public XLRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        materialHeader = new MaterialHeader(getContext());
        // Indicator attributes are read before the layout manager is created, and the layout
        // manager before readRecyclerAttrs, which attaches it to the RecyclerView it builds.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XLRecyclerView);
            readIndicatorAttrs(ta);
            createLayoutManager(ta);
            applyHeaderStyle(ta);
            enableOverScrollDragAct = ta.getBoolean(R.styleable.XLRecyclerView_enableOverScrollDragAct, false);
            readRecyclerAttrs(ta);
            ta.recycle();
        } else {
            // Without attributes the RecyclerView is still created, but no layout manager or
            // indicator exists yet.
            readRecyclerAttrs(null);
        }

        // Refresh and load-more start disabled; setOnRefreshListener and
        // setOnRefreshLoadMoreListener turn refresh on, and checkLoadMore turns load-more on.
        setEnableRefresh(false);
        enableLoadMore(false);
        setEnableAutoLoadMore(false);
        setEnableOverScrollDrag(false);
        setFooterHeight(40.0F);

        setRefreshFooter(new BallPulseFooter(getContext()));
        setRefreshHeader(materialHeader);
    }

    /**
     * Throws instead of returning a value so that a missing layout manager fails clearly rather
     * than with a null dereference.
     */
    private void checkLayoutManager() {
        if (layoutManager == null) {
            throw new IllegalStateException("findViewByPosition must invoke after bind layout manager");
        }
    }


    /**
     * Only an XLBaseAdapter with non-empty data is cleared; any other adapter is left untouched.
     */
    private void clearAdapterData() {
        if (adapter != null && adapter instanceof XLBaseAdapter) {
            XLBaseAdapter xlBaseAdapter = (XLBaseAdapter) adapter;
            if (!CollectionUtil2.isEmpty(xlBaseAdapter.getData())) {
                xlBaseAdapter.clear();
            }
        }

    }

    /**
     * Walks up the parent chain until an IRefreshContainer is found or the root is reached; once a
     * container has been found, later calls keep it.
     */
    private void findRefreshContainer() {
        ViewParent parent = getParent();
        while (parentRefreshContainer == null) {
            if (parent == null) {
                break;
            }
            if (parent instanceof IRefreshContainer) {
                parentRefreshContainer = (IRefreshContainer) parent;
            } else {
                parent = parent.getParent();
            }
        }
    }

    /**
     * Only an IndicatorView gets the error-click hook. It is installed each time one of the
     * listener setters runs, and clicks do nothing while no refresh listener is set.
     */
    private void bindIndicatorErrorClick() {
        if (indicator instanceof IndicatorView) {
            ((IndicatorView) indicator).setOnErrorClickListener(new PlaceholderView.OnViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    if (XLRecyclerView.this.mRefreshListener != null) {
                        XLRecyclerView.this.mRefreshListener.onRefresh(XLRecyclerView.this);
                    }
                }
            });
        }
    }

    /**
     * Derived from the SmartRefreshLayout state, so it is true only while the header is in the
     * Refreshing state.
     */
    public boolean isRefreshing() {
        return getState() == RefreshState.Refreshing;
    }

    /**
     * Animates the spinner offset back to 0, closing any open header or footer.
     */
    public void resetScrollState() {
        animSpinner(0);
    }

    /**
     * Marks the footer as having no more data and switches load-more off; setStateRefreshing
     * clears the no-more flag again on the next refresh.
     */
    public void finishRefreshNoMore() {
        setNoMoreData(true);
        enableLoadMore(false);
    }

    /**
     * Finishes the refresh with a 0 ms delay.
     */
    public void showRefreshCompleteState() {
        finishRefresh(0);
    }


    /**
     * Finishes load-more with a 0 ms delay; the state methods call it so that a pending load-more
     * footer closes when a placeholder is shown.
     */
    public void hideIndicator() {
        finishLoadMore(0);
    }

    public void scrollToTopOrRefresh() {
        scrollToOffsetOrTop(SCROLL_TOP_SCREEN_COUNT);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports the inner list rather than this layout, so refresh and over-scroll logic follows
        // the RecyclerView's scroll position.
        return recyclerView.canScrollVertically(direction);
    }

    /**
     * With the feature on, the decision is re-made on every ACTION_MOVE from the touch Y minus mTouchY.
     * With it off, setEnableOverScrollDrag(false) is forced on every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enableOverScrollDragAct) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                setEnableOverScrollDrag(canOverScroll(ev.getY() - mTouchY));
            }
        } else {
            setEnableOverScrollDrag(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns null when the position is not currently laid out; throws IllegalStateException if no
     * layout manager is bound.
     */
    @Nullable
    public View getViewByPosition(int position) {
        checkLayoutManager();
        return layoutManager.findViewByPosition(position);
    }

    /**
     * A direct call only lasts until the next touch event, because dispatchTouchEvent sets the
     * value again.
     */
    @Override
    @Deprecated
    public RefreshLayout setEnableOverScrollDrag(boolean enable) {
        return super.setEnableOverScrollDrag(enable);
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Returns null unless the indicator is an IndicatorView; the same holds for getErrorView and
     * getLoadingView.
     */
    @Nullable
    public View getEmptyView() {
        if (indicator == null) {
            return null;
        }
        if (indicator instanceof IndicatorView) {
            return ((IndicatorView) indicator).getEmptyViewHolder().container;
        }
        return null;
    }

    @Nullable
    public View getErrorView() {
        if (indicator == null) {
            return null;
        }
        if (indicator instanceof IndicatorView) {
            return ((IndicatorView) indicator).getErrorViewHolder().container;
        }
        return null;
    }

    @Nullable
    PlaceholderView getIndicator() {
        return indicator;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Nullable
    public View getLoadingView() {
        if (indicator == null) {
            return null;
        }
        if (indicator instanceof IndicatorView) {
            return ((IndicatorView) indicator).getLoadingViewHolder().container;
        }
        return null;
    }

    @NonNull
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 根据已滚动距离是否超过 offsetY 倍屏幕高度，选择回到顶部的方式
     */
    public void scrollToOffsetOrTop(int offsetY) {
        // Example: offsetY 4 with a display height of 2000 gives a threshold of 8000; at 9000
        // scrolled the list jumps instantly, at 5000 it smooth-scrolls to position 0.
        int scrolledY = recyclerView.computeVerticalScrollOffset();
        if (scrolledY > offsetY * ScreenAdapter.getDisplayHeight()) {
            scrollToTopOffset(0);
        } else {
            scrollToPosition(0);
        }
    }

    /**
     * Animated scroll; scrollToTopOffset is the instant variant.
     */
    public void scrollToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * The adapter must be an XLBaseAdapter or the cast throws; the decoration captures
     * pinnedHeaderClickListener when built, so later listener changes do not reach it.
     */
    public void addDividerDecoration() {
        //noinspection unchecked
        addItemDecoration(new PinnedHeaderItemDecoration.Builder(((XLBaseAdapter) adapter).getPlaceholderLayoutId())
                .setDividerId(R.drawable.divider)
                .enableDivider(false)
                .disableHeaderClick(false)
                .setHeaderClickListener(pinnedHeaderClickListener)
                .create());
    }

    /**
     * Load-more starts off and is switched on only when every gate passes: an XLBaseAdapter has
     * data, a load-more listener is set, a load-more listener was given, the enclosing refresh container is not
     * refreshing, and the last visible item is not the last item. Example: 20 items with last
     * visible index 19 gives 19 + 1 == 20, so it stays off.
     */
    protected void checkLoadMore() {
        // Starts from off so that every early return below leaves load-more disabled.
        enableLoadMore(false);

        if (adapter instanceof XLBaseAdapter && CollectionUtil2.isEmpty(((XLBaseAdapter) adapter).getData())) {
            return;
        }

        if (mLoadMoreListener == null || !loadMoreEnabled) {
            return;
        }

        IRefreshContainer parPullView = parentRefreshContainer;
        if (parPullView != null && parPullView.isRefreshing()) {
            return;
        }

        // GridLayoutManager extends LinearLayoutManager, so grids take this branch; any other
        // manager type leaves load-more off.
        if (layoutManager instanceof LinearLayoutManager) {
            if (getLastVisibleItemPosition() + 1 != adapter.getItemCount()) {
                enableLoadMore(true);
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
            int[] positions = new int[manager.getSpanCount()];
            manager.findLastVisibleItemPositions(positions);

            // Staggered grids report one last position per span; the largest one is used.
            int pos = maxValue(positions);
            if (pos + 1 != adapter.getItemCount()) {
                enableLoadMore(true);
            }
        }
    }

    /**
     * Clears XLBaseAdapter data, then shows the default empty placeholder.
     */
    public void refreshAdapterData() {
        clearAdapterData();
        showDefaultState();
    }

    public void stopRecyclerScroll() {
        // Despite its name, this only disables the item animator through ViewUtils.
        ViewUtils.disableItemAnimator(recyclerView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The ancestor is looked up here because the parent chain is not available during
        // construction.
        findRefreshContainer();
    }

    /**
     * Returns -1 for layout managers that are not a LinearLayoutManager; the other three position
     * getters work the same way.
     */
    public int getFirstVisibleItemPosition() {
        checkLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    public int getFirstCompletelyVisibleItemPosition() {
        checkLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        return -1;
    }

    public int getLastVisibleItemPosition() {
        checkLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }

    public int getLastCompletelyVisibleItemPosition() {
        checkLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        return -1;
    }

    /**
     * Decorations are silently ignored before the RecyclerView exists.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        if (recyclerView != null) {
            recyclerView.addItemDecoration(decor);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Scrolls the inner list instead of this layout.
        recyclerView.scrollBy(x, y);
    }

    /**
     * A null adapter fails at registerAdapterDataObserver, so the argument must be non-null.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter adapter) {
        // An XLBaseAdapter is given this view through bindXLRecyclerView instead of being set on
        // the RecyclerView here; any other adapter is set directly.
        if (adapter instanceof XLBaseAdapter) {
            XLBaseAdapter xlAdapter = (XLBaseAdapter) adapter;
            xlAdapter.bindXLRecyclerView(this);
        } else {
            recyclerView.setAdapter(adapter);
        }

        this.adapter = adapter;

        // Every insert, removal or full change re-runs checkLoadMore. A new observer is registered
        // on each call, so reusing one adapter adds another observer each time.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                checkLoadMore();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                checkLoadMore();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                checkLoadMore();
            }
        });
        // A placeholder layout id of -1 means no pinned-header decoration is added.
        if (this.adapter instanceof XLBaseAdapter) {
            int resId = ((XLBaseAdapter) this.adapter).getPlaceholderLayoutId();
            if (resId != -1) {
                addDividerDecoration();
            }
        }
    }

    /**
     * The three colour setters have an effect only when the current refresh header is a
     * MaterialHeader.
     */
    public void setCompleteBgColor(@ColorInt int bgColor) {
        RefreshHeader refreshHeader = getRefreshHeader();
        if (refreshHeader instanceof MaterialHeader) {
            ((MaterialHeader) refreshHeader).setCompleteBgColor(bgColor);
        }
    }

    public void setCompleteColor(@ColorInt int bgColor, @ColorInt int fgColor) {
        RefreshHeader refreshHeader = getRefreshHeader();
        if (refreshHeader instanceof MaterialHeader) {
            ((MaterialHeader) refreshHeader).setCompleteColor(bgColor, fgColor);
        }
    }

    public void setCompleteFgColor(@ColorInt int fgColor) {
        RefreshHeader refreshHeader = getRefreshHeader();
        if (refreshHeader instanceof MaterialHeader) {
            ((MaterialHeader) refreshHeader).setCompleteFgColor(fgColor);
        }
    }

    public void setEnableOverScrollDragAct(boolean enableOverScrollDragAct) {
        this.enableOverScrollDragAct = enableOverScrollDragAct;
    }

    /**
     * Stored so that an indicator assigned later through setIndicator also gets the listener.
     */
    public void setErrorReloadListener(PlaceholderView.OnReloadListener listener) {
        errorReloadListener = listener;
        if (indicator != null) {
            indicator.setErrorReLoadListener(errorReloadListener);
        }
    }

    /**
     * 为 RecyclerView 绑定 PlaceHolderView
     *
     * @param view 容纳状态view
     */
    public void setIndicator(PlaceholderView view) {
        indicator = view;
        if (indicator != null && errorReloadListener != null) {
            indicator.setErrorReLoadListener(errorReloadListener);
        }

        // The indicator fills the height when its padding is UNSET and wraps its content
        // otherwise; the width is set to MATCH_PARENT only when no layout params existed yet.
        if (indicator instanceof View) {
            int heightAttr;
            if (indicatorPaddingTop == IndicatorView.UNSET) {
                heightAttr = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                heightAttr = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            ViewGroup.LayoutParams lp = ((View) indicator).getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightAttr);
            } else {
                lp.height = heightAttr;
            }
            ((View) indicator).setLayoutParams(lp);
        }

        // With an XLBaseAdapter already bound, the new indicator is attached and the data state is
        // shown at once; otherwise this is left to the adapter binding.
        if (adapter instanceof XLBaseAdapter) {
            @SuppressWarnings("unchecked")
            XLBaseAdapter xlBaseAdapter = ((XLBaseAdapter) adapter);
            xlBaseAdapter.bindIndicator(this);
            showDataState();
        }

    }

    /**
     * Must run before setAdapter; afterwards it throws IllegalStateException.
     */
    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        if (adapter != null) {
            throw new IllegalStateException("setLayoutManager must be set before bind adapter ");
        }

        layoutManager = manager;
        recyclerView.setLayoutManager(manager);
    }

    /**
     * setOnPinnedHeaderClickListener 请在绑定adapter之前调用
     */
    public void setOnPinnedHeaderClickListener(OnHeaderClickListener listener) {
        // Must run before setAdapter because the listener is read when setAdapter adds the
        // pinned-header decoration.
        if (adapter != null) {
            throw new IllegalStateException("set pinned listener must be set before bind adapter ");
        }

        this.pinnedHeaderClickListener = listener;
    }

    public void setRefreshCompleteAnim(boolean needAnim) {
        RefreshHeader refreshHeader = getRefreshHeader();
        if (refreshHeader instanceof MaterialHeader) {
            ((MaterialHeader) refreshHeader).setIeNeedCompleteAnim(needAnim);
        }
    }

    public void setRefreshCompleteText(String text) {
        RefreshHeader refreshHeader = getRefreshHeader();
        if (refreshHeader instanceof MaterialHeader) {
            ((MaterialHeader) refreshHeader).setCompleteText(text);
        }
    }

    /**
     * Each new refresh clears the no-more flag and re-evaluates load-more.
     */
    @Override
    protected void setStateRefreshing(boolean isNotifyListener) {
        super.setStateRefreshing(isNotifyListener);
        setNoMoreData(false);
        checkLoadMore();
    }

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        if (recyclerView != null) {
            // The cast requires the current item animator to be a SimpleItemAnimator.
            androidx.recyclerview.widget.SimpleItemAnimator itemAnimator = (androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(supportsChangeAnimations);
        }
    }

    /**
     * Shows the empty placeholder with the indicator's default icon and text.
     */
    public void showDefaultState() {
        showIndicatorState(null, null);
    }

    /**
     * Goes through showIndicatorMessage, so it shows the error placeholder with the default
     * message.
     */
    public void showEmptyState() {
        showIndicatorMessage(null, null);
    }

    public void showLoadingState() {
        if (indicator != null) {
            indicator.showLoading();
        } else {
            Log.e(TAG, " indicator view is empty , check adapter be bound !");
        }
        // With an XLBaseAdapter, notifyDataSetChanged in setEmptyIndicatorVisible reaches the data
        // observer, which runs checkLoadMore synchronously; the next line then forces load-more
        // off again.
        setEmptyIndicatorVisible(true);
        enableLoadMore(false);

    }

    public void showDataState() {
        if (indicator != null) {
            // Hides every placeholder state before the list data is shown again and load-more is
            // re-evaluated.
            indicator.hideStatus();
        } else {
            Log.e(TAG, " indicator view is empty , check adapter be bound !");
        }
        setEmptyIndicatorVisible(false);
        checkLoadMore();
    }

    /**
     * Looks up the view with id tv_reload inside the error view; does nothing when either one is
     * missing.
     */
    public void setReloadButtonVisible(boolean buttonVisible) {
        View emptyView = getErrorView();
        if (emptyView == null) {
            return;
        }
        View button = emptyView.findViewById(R.id.tv_reload);
        if (button == null) {
            return;
        }

        button.setVisibility(buttonVisible ? VISIBLE : GONE);
    }

    /**
     * Direct wrapper around setEnableLoadMore, used internally so that overriding code can route
     * every load-more toggle through one method.
     */
    @Deprecated
    public RefreshLayout enableLoadMore(boolean enable) {
        return super.setEnableLoadMore(enable);

    }

    /**
     * Example: true with a load-more listener set clears no-more and enables load-more; false sets
     * no-more and disables load-more regardless of the listener.
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        setNoMoreData(!refreshEnabled);
        enableLoadMore(refreshEnabled && loadMoreEnabled);
    }

    public void smoothScrollByOffset(int x, int y) {
        recyclerView.smoothScrollBy(x, y);
    }

    public boolean isLoading() {
        return getState() == RefreshState.Loading;
    }

    /**
     * 加载失败时显示错误信息，网络错误时附加提示并显示重新加载按钮
     */
    public void showLoadError(String error, String errorMsg) {

        // An empty error falls back to a default failure text; a network error appends a retry
        // hint and shows the reload button, and any other error hides it.
        error = TextUtils.isEmpty(error) ? "加载失败" : error;
        boolean networkError = CollectionUtil2.isNetworkError(errorMsg);

        showIndicatorMessage(null, networkError ? error + "，请检查网络后重试" : error);
        setReloadButtonVisible(networkError);
    }

    /**
     * Returns the largest entry, or -1 for a null or empty array. Example: [7, 9, 8] gives 9. An
     * empty list gives -1, and -1 + 1 == 0 matches an item count of 0.
     */
    private int maxValue(int[] positions) {
        int value = -1;
        if (positions == null || positions.length == 0) {
            return value;
        }
        for (int position : positions) {
            if (position > value) {
                value = position;
            }
        }
        return value;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        // Setting a refresh listener also enables refresh and installs the indicator's error-click
        // hook.
        setEnableRefresh(true);
        bindIndicatorErrorClick();
        return super.setOnRefreshListener(listener);
    }

    public boolean isRefreshEnabled() {
        return isEnableRefreshOrLoadMore(mEnableRefresh);
    }

    /**
     * Instead of bouncing the header spinner, the release velocity is passed to the RecyclerView
     * as a vertical fling.
     */
    @Override
    public void animSpinnerBounce(float velocity) {
        if (recyclerView != null) {
            recyclerView.fling(0, (int) velocity);
        }
    }

    /**
     * Does nothing without an indicator; for an XLBaseAdapter the full notify also triggers
     * checkLoadMore through the registered observer.
     */
    public void setEmptyIndicatorVisible(boolean visible) {
        if (indicator == null) {
            return;
        }

        if (adapter instanceof XLBaseAdapter) {
            ((XLBaseAdapter) adapter).isUseEmpty(visible);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-null listener enables the load-more gate in checkLoadMore and a null one disables it;
     * the same applies to setOnLoadMoreListener, which skips setEnableRefresh(true) and the error-click hook.
     */
    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setEnableRefresh(true);
        bindIndicatorErrorClick();
        loadMoreEnabled = (listener != null);
        return super.setOnRefreshLoadMoreListener(listener);
    }

    /**
     * Unlike the combined setter, this neither enables refresh nor installs the error-click hook.
     */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreEnabled = (listener != null);
        return super.setOnLoadMoreListener(listener);
    }

    /**
     * Closes any pending load-more footer, shows the empty placeholder and keeps load-more off;
     * the final disable overrides the load-more check that setEmptyIndicatorVisible may trigger.
     */
    public void showIndicatorState(@Nullable Drawable icon, CharSequence text) {
        if (indicator != null) {
            indicator.showEmpty(icon, text);
        } else {
            Log.e(TAG, " indicator view is empty , check adapter be bound !");
        }

        hideIndicator();
        setEmptyIndicatorVisible(true);
        enableLoadMore(false);
    }

    @Deprecated
    public void showMessage(CharSequence message) {
        showIndicatorMessage(null, message);
    }

    @Deprecated
    public void showIndicatorMessage(@Nullable Drawable icon, CharSequence message) {
        // An empty message falls back to a default text before the error placeholder is shown.
        message = TextUtils.isEmpty(message) ? "出了点小问题" : message;
        if (indicator != null) {
            indicator.showError(icon, message);
        } else {
            Log.e(TAG, " indicator view is empty , check adapter be bound !");
        }

        hideIndicator();
        setEmptyIndicatorVisible(true);
        enableLoadMore(false);
    }

    /**
     * 显示图标样式
     */
    public void showIconState(@Nullable Drawable icon) {
        showIndicatorState(icon, null);
    }

    /**
     * 显示文字样式
     */
    public void showTextState(CharSequence message) {
        showIndicatorState(null, message);
    }

    /**
     * Missing icons, texts and colours fall back to resources; missing layout resources stay -1
     * and are passed on as -1.
     */
    void readIndicatorAttrs(TypedArray ta) {
        Drawable empyIcon = ta.getDrawable(R.styleable.XLRecyclerView_indicatorEmptyIcon);
        Drawable errorIcon = ta.getDrawable(R.styleable.XLRecyclerView_indicatorErrorIcon);
        String empyText = ta.getString(R.styleable.XLRecyclerView_indicatorEmptyText);
        String errorText = ta.getString(R.styleable.XLRecyclerView_indicatorErrorText);
        String loadingText = ta.getString(R.styleable.XLRecyclerView_indicatorLoadingText);

        // Defaults to 200 dp converted to pixels when the attribute is absent.
        indicatorPaddingTop = ta.getDimensionPixelOffset(R.styleable.XLRecyclerView_indicatorPaddingTop, ScreenAdapter.dpToPx(200.0F));

        boolean maxHeight = ta.getBoolean(R.styleable.XLRecyclerView_indicatorVerticalMatchParent, false);
        // UNSET here later makes setIndicator give the indicator MATCH_PARENT height instead of
        // WRAP_CONTENT.
        if (maxHeight) indicatorPaddingTop = IndicatorView.UNSET;

        int errorLayoutRes = ta.getResourceId(R.styleable.XLRecyclerView_indicatorErrorLayout, -1);
        int emptyLayoutRes = ta.getResourceId(R.styleable.XLRecyclerView_indicatorEmptyLayout, -1);
        int loadingLayoutRes = ta.getResourceId(R.styleable.XLRecyclerView_indicatorLoadingLayout, -1);

        int textColor = ta.getColor(R.styleable.XLRecyclerView_indicatorTextColor, getResources().getColor(R.color.gray_dark));

        empyIcon = (empyIcon == null ? getResources().getDrawable(R.mipmap.ic_star_empty) : empyIcon);
        errorIcon = (errorIcon == null ? getResources().getDrawable(R.mipmap.ic_star_empty) : errorIcon);
        empyText = (empyText == null) ? getResources().getString(R.string.notify_loading_empty) : empyText;
        errorText = (errorText == null) ? getResources().getString(R.string.notify_network_error) : errorText;
        loadingText = (loadingText == null) ? getResources().getString(R.string.notify_Loading) : loadingText;

        IndicatorView.Builder builder = new IndicatorView.Builder(getContext())
                .setEmptyIcon(empyIcon)
                .setEmptyText(empyText)
                .setErrorIcon(errorIcon)
                .setErrorText(errorText)
                .setLoadingText(loadingText)
                .setLoadingLayoutRes(loadingLayoutRes)
                .setErrorLayoutRes(errorLayoutRes)
                .setEmptyLayoutRes(emptyLayoutRes)
                .setTextColor(textColor)
                .setPadding(indicatorPaddingTop);

        // Runs before any adapter is bound, so setIndicator only stores the indicator and sets its
        // layout params.
        setIndicator(builder.build());
    }

    private void applyHeaderStyle(TypedArray ta) {
        // Default foreground is the opaque colour 0xFFFFBB5E; the default background 0x00FFFFFF
        // has alpha 0, so it is fully transparent.
        int fgColor = ta.getColor(R.styleable.XLRecyclerView_headerRefreshCompleteFgColor,
                0xFFFFBB5E);
        int bgColor = ta.getColor(R.styleable.XLRecyclerView_headerRefreshCompleteBgColor,
                0x00FFFFFF);
        String completeText = ta.getString(R.styleable.XLRecyclerView_headerRefreshCompleteText);
        boolean useAnim = ta.getBoolean(R.styleable.XLRecyclerView_headerRefreshCompleteAnim, false);
        materialHeader.setIeNeedCompleteAnim(useAnim);
        materialHeader.setCompleteColor(bgColor, fgColor);
        // An empty or missing complete text keeps the header's own text.
        if (!TextUtils.isEmpty(completeText)) {
            materialHeader.setCompleteText(completeText);
        }
    }

    private void createLayoutManager(TypedArray ta) {
        // Unknown mode values fall back to a vertical LinearLayoutManager, and a grid without a
        // span count uses 1 span.
        int layoutMode = ta.getInt(R.styleable.XLRecyclerView_mLayoutManager, LAYOUT_MODE_LINEAR_VERTICAL);
        switch (layoutMode) {
            case LAYOUT_MODE_LINEAR_VERTICAL:
                layoutManager = new LinearLayoutManager(getContext());
                break;

            case LAYOUT_MODE_LINEAR_HORIZONTAL:
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                break;
            case LAYOUT_MODE_GRID:
                int spanCount = ta.getInt(R.styleable.XLRecyclerView_gridSpanCount, 1);
                layoutManager = new GridLayoutManager(getContext(), spanCount);
                break;
            default:
                layoutManager = new LinearLayoutManager(getContext());
        }

    }

    void readRecyclerAttrs(TypedArray ta) {
        boolean enableScrollBar = false;
        if (ta != null) {
            enableScrollBar = ta.getBoolean(R.styleable.XLRecyclerView_enableScrollBar, false);
            // A custom layout is used only if it inflates to a RecyclerView; other roots or
            // inflation errors fall through to a built RecyclerView.
            int layoutResId = ta.getResourceId(R.styleable.XLRecyclerView_CustomRecyclerViewLayoutRes, -1);
            if (layoutResId > 0) {
                try {
                    View customView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
                    if (customView instanceof RecyclerView) {
                        recyclerView = (RecyclerView) customView;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        if (recyclerView == null) {
            // enableScrollBar can only be true when ta is non-null, so reading ta here is reached
            // only with attributes; the horizontal bar style is chosen only for the horizontal
            // linear mode.
            if (enableScrollBar) {
                int layoutType = ta.getInt(R.styleable.XLRecyclerView_mLayoutManager, LAYOUT_MODE_LINEAR_VERTICAL);
                int barResId = R.style.XLRecyclerViewBarVertical;
                if (layoutType == LAYOUT_MODE_LINEAR_HORIZONTAL) {
                    barResId = R.style.XLRecyclerViewBarHorizontal;
                }
                Context barContext = new ContextThemeWrapper(getContext(), barResId);
                recyclerView = new RecyclerView(barContext);
            } else {
                recyclerView = new RecyclerView(getContext());
            }

            // Only the built RecyclerView gets OVER_SCROLL_NEVER; an inflated custom one keeps its
            // own mode.
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        new PullViewHelper().attach(recyclerView);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The RecyclerView fills this layout and becomes its content view.
        addView(recyclerView, lp);

        // Null when constructed without attributes; setLayoutManager binds one later.
        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }

    }

    /**
     * Despite the name, the argument is an adapter position and the scroll happens without
     * animation.
     */
    public void scrollToTopOffset(int position) {
        recyclerView.scrollToPosition(position);
    }

    public boolean isLoadMoreEnabled() {
        return isEnableRefreshOrLoadMore(mEnableLoadMore);
    }

    /**
     * 判断父容器是否允许当前下拉越界拖动
     */
    private boolean canOverScroll(float normalizedTouchY) {
        // Without an enclosing refresh container, over-scroll dragging is always allowed.
        if (parentRefreshContainer == null) {
            return true;
        }

        if (!parentRefreshContainer.canChildPull(normalizedTouchY, this)) {
            return false;
        }

        // While the list can still scroll down (direction 1), dragging stays with the list.
        if (canScrollVertically(1)) {
            return false;
        }

        // At the bottom, dragging is allowed only if refresh is disabled or the footer reports no
        // more data.
        return !isRefreshEnabled() || mFooterNoMoreData;
    }
}
