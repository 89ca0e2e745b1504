/*
 * Lays out a header, a sticky strip and a content area in a vertical LinearLayout and acts as a
 * nested-scrolling parent that moves its own scroll offset between 0 and stickyPosition. Measuring
 * sizes the content to the offered height minus stickyHeight and the sticky view's height. Nested
 * pre-scrolls are taken by scrolling this layout while it is below stickyPosition, or back toward
 * 0 when the child is at its top; otherwise, in REFRESH_HEADER mode, the pull goes to the stretch
 * helper. Flings run through an OverScroller stepped in computeScroll, and leftover velocity can
 * be handed to a FlingChild. The view ids must be set and initViews run before measuring can find
 * the header, sticky and content views.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.common.widget.fling.FlingChild;
import net.fenrezo.android.common.widget.fling.FlingParent;
import net.fenrezo.android.common.widget.stretch.StretchParent;
import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;
import net.fenrezo.android.ui.widget.stickylayout.layout.StickyCompatLinearLayout;

public class StickyNavLayout extends LinearLayout implements NestedScrollingParent, StretchParent, FlingParent {
    //确定哪个 recyclerView 正在滚动，以便确定下拉刷新由哪一个触发。
    private final StickyChildTracker recyclerViewHelper;
    /**
     * Notified from scrollBy, scrollTo and the nested pre-scroll and stop callbacks; may be null.
     */
    private StickyNavListener stickyNavListener;
    /**
     * Largest scroll offset this layout takes; scrollTo clamps every position to
     * 0..stickyPosition.
     */
    private int stickyPosition;
    // 用于处理刷新状态的通用抽象
    private final ScrollChildManager refreshCompleteHelper = new ScrollChildManager();

    private View headerView;
    private View stickyView;
    private View contentView;
    private View refreshHeaderView;
    private int headerId;
    private int stickyId;
    private int contentId;
    private int refreshHeaderId;
    /**
     * Part of the header that stays visible when fully scrolled; it is subtracted both from
     * stickyPosition and from the content's measured height.
     */
    private int stickyHeight;
    // 拉伸辅助工具
    private final StickyRefreshHelper stretchHelper;

    /**
     * Pull amount the stretch helper took in the previous onNestedPreScroll; the next call
     * subtracts it from dy before deciding who consumes the scroll.
     */
    private int lastDeltaY;
    /**
     * Set on each vertical pre-scroll to whether the latest dyOffset was negative (finger moving
     * down); flingWithVelocity and flingOnRelease use it to pick the fling direction.
     */
    private boolean scrollingUp = false;
    /**
     * Drives flings of this layout's own scroll offset; computeScroll steps it and the clamped
     * scrollTo bounds its positions.
     */
    private final OverScroller scroller;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        stretchHelper = new StickyRefreshHelper();
        // The refresh child manager is polled when a refresh starts and finishes it once every
        // child has scrolled.
        stretchHelper.setPullController(refreshCompleteHelper);
        this.recyclerViewHelper = new StickyChildTracker(this);
        // Refresh-header mode is the default, which also attaches this layout to the stretch
        // helper.
        setRefreshType(StickyRefreshType.REFRESH_HEADER);
    }

    /**
     * Turns each scroll position into an expanded or collapsed callback, on every scroll rather
     * than only on change. Example: stickyPosition 400 and threshold 50 report expanded for any
     * scrollY of 350 or more and collapsed below; the no-arg constructor leaves threshold 0, so
     * expanded only at 400.
     */
    public abstract static class SimpleStickyNavListener implements StickyNavListener {
        private int threshold;

        public SimpleStickyNavListener(int threshold) {
            this.threshold = threshold;
        }

        public SimpleStickyNavListener() {
        }

        public abstract void onStickyExpanded();

        public abstract void onStickyCollapsed();

        @Override
        public void onScrolled(StickyNavLayout layout, int scrollY) {
            if (layout.getStickyPosition() - threshold <= scrollY) {
                onStickyExpanded();
            } else {
                onStickyCollapsed();
            }
        }

        @Override
        public void onScrollStart(StickyNavLayout layout, int scrollY) {

        }

        @Override
        public void onScrollStop(StickyNavLayout layout, int scrollY) {

        }

    }

    /**
     * onScrollStart receives the pre-scroll delta rather than a position; the other two receive
     * getScrollY().
     */
    public interface StickyNavListener {

        void onScrolled(StickyNavLayout layout, int scrollY);

        void onScrollStart(StickyNavLayout layout, int scrollY);

        void onScrollStop(StickyNavLayout layout, int scrollY);

    }

    /**
     * Chooses what onStartNestedScroll binds the scrolling target to; only REFRESH_HEADER lets
     * pre-scrolls feed the pull-to-refresh helper.
     */
    public enum StickyRefreshType {
        NONE,
        RECYCLER_VIEW,
        REFRESH_HEADER,
    }

    /**
     * 软件整体逻辑时序状态，用来驱动逻辑
     */
    public enum RefreshState {
        /**
         * 空闲(默认)
         */
        NONE,
        /**
         * 下拉动作，还没触发刷新事件
         */
        PULL_DOWN_TO_REFRESH,
        /**
         * 刷新事件发出成功，正在刷新中(还没刷新完成)
         */
        REFRESHING,
        /**
         * 刷新完成
         */
        REFRESH_FINISH,
    }

    // 软件运行状态，用于控制运行状态合法性
    private RefreshState refreshState = RefreshState.NONE;

    public void removeChild(ScrollChildManager.ChildScrollable child) {
        refreshCompleteHelper.removeChild(child);
    }

    public void addChild(ScrollChildManager.ChildScrollable child) {
        refreshCompleteHelper.addChild(child);
    }

    /**
     * Direction comes from scrollingUp and flingingToSticky is cleared so computeScroll caps the
     * fling at stickyPosition. Example: 600 becomes 2100 and, scrolling up, the fling gets -2100;
     * 1200 is kept as is.
     */
    private void flingWithVelocity(float velocity) {
        flingingToSticky = false;
        velocity = Math.abs(velocity);
        // 修正悬挂滚动时速度过小，达不到粘性位置
        velocity = velocity < 1000 ? velocity + 1500 : velocity;
        flingScroll((int) (scrollingUp ? -velocity : velocity));
    }

    /**
     * 更新粘性的位置到粘粘布局的最顶部
     */
    private void updateStickyPosition() {
        if (headerView != null) {
            // Needs measured sizes, so it runs after measuring and on size change. Example: header
            // measured at 500 px with stickyHeight 100 gives 400.
            stickyPosition = headerView.getMeasuredHeight() - stickyHeight;
        }
    }

    private NestedScrollingParentHelper getScrollingParentHelper() {
        if (scrollingParentHelper == null) {
            scrollingParentHelper = new NestedScrollingParentHelper(this);
        }
        return scrollingParentHelper;
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // LoadingIndicatorView 先包一层兼容布局再添加
        if (child instanceof LoadingIndicatorView) {
            // The wrapper, not the indicator, becomes this layout's direct child; findViewById
            // still reaches the indicator through it.
            LinearLayout helper = new StickyCompatLinearLayout(getContext());
            helper.addView(child, params);
            helper.setLayoutParams(child.getLayoutParams());
            super.addView(helper, params);
        } else {
            super.addView(child, params);
        }
    }

    /**
     * 拉伸动画。
     */
    public void animateToStickyPosition() {
        // Only runs while idle; during a pull, refresh or finish the header is left as it is.
        if (refreshState != RefreshState.NONE) {
            return;
        }
        stretchHelper.bindViews(refreshHeaderView, headerView);
        // Over 250 ms each frame's value, from the helper's content height to its tip offset, is
        // fed to consumeScrollDelta, then the helper settles at the end.
        ValueAnimator animator = ValueAnimator.ofInt(stretchHelper.getContentHeight(), stretchHelper.getTipOffset());
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                stretchHelper.consumeScrollDelta(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                stretchHelper.settleAfterRelease();
            }
        });
        animator.start();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            float velocity = scroller.getCurrVelocity();
            // Each frame of an active fling takes one of three paths; only the first two request
            // another frame, and scrollTo clamps both.
            if (flingingToSticky) {
                // 粘性位置被快速下拉的时候，渐变过程必须强制执行
                scrollTo(0, scroller.getCurrY());
                postInvalidate();
            } else if (getScrollY() < stickyPosition) {
                // 如果粘性位置恰时有滚动，则记录偏移，在快速连续下拉、下滚的时候
                scrollTo(0, Math.min(scroller.getCurrY(), stickyPosition));
                postInvalidate();
            } else if (velocity != 0 && scrollableView != null) {
                // 快速下拉而 stickynav 已经处于偏移量为 0 的状态不能完全消耗滚动过程，导致子项目会有剩余速度
                // 这个剩余速度可以直接透传
                scroller.forceFinished(true);
                // Example: 3000 px/s left over hands 2000 px/s to the child; forceFinished comes
                // first so the next frame does not repeat the hand-off.
                scrollableView.continueFling(velocity / 1.5f);
            }
        }
    }

    public void releaseStretch() {
        if (stretchHelper != null) {
            stretchHelper.finishRefresh();
        }
    }

    public int getStickyPosition() {
        return stickyPosition;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks the children up by id only if setViewIds has not already done so.
        if (headerView == null) {
            initViews();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures every child as a LinearLayout first; the calls below re-measure
        // header, sticky and content with their own specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // This layout always takes exactly the size it was offered.
        setMeasuredDimension(width, height);
        measureHeaderView(widthMeasureSpec);
        measureStickyView(widthMeasureSpec, heightMeasureSpec);

        // Example: 1920 px offered, stickyHeight 100 and a 120 px sticky view leave the content
        // exactly 1700 px.
        height -= stickyHeight;
        if (stickyView != null) {
            height -= stickyView.getMeasuredHeight();
        }
        if (contentView != null) {
            contentView.measure(
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        updateStickyPosition();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Post-scroll flings are never consumed; flings are handled only in onNestedPreFling.
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        // 如果当前有下拉刷新功能，则不做任何处理！
        if (!stretchHelper.settleAfterRelease()) {
            return true;
        }
        // 表明 x 轴上的速度更大！不消耗滑动。
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            return false;
        }
        // While the refresh header is displaced the fling is swallowed, so the child does not
        // fling under it.
        if (stretchHelper.isHeaderMoved()) {
            return true;
        }
        // Takes the fling only below stickyPosition, except at offset 0 with a negative velocity,
        // which is left to the child.
        if (getScrollY() < stickyPosition && !((getScrollY() == 0) && velocityY < 0)) {
            // 如果当前正在顶部，处于顶部的情况，这种行为直接透传！
            if (target instanceof XRecyclerView) {
                // An XRecyclerView not at its top keeps the fling for itself.
                if (!StickyChildTracker.isScrolledToTop(target)) {
                    return false;
                }
            }
            // 记录并标记正处于 Fling 状态
            if (target instanceof FlingChild) {
                // Remembered so computeScroll can pass leftover velocity to it once this layout
                // reaches stickyPosition.
                scrollableView = (FlingChild) target;
            }
            flingWithVelocity(velocityY);
            // 自己处理了，则中止冒泡
            return true;
        }
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // Example: dy 20 after the helper took 5 on the previous call gives dyOffset 15.
        int dyOffset = dy - lastDeltaY;
        // 标记子类有没有需要消耗的偏移量
        boolean canConsumed = dyOffset > 0 && getScrollY() < stickyPosition;
        // The finger moves down, this layout is above 0 and the child cannot scroll further up, so
        // this layout scrolls back toward 0 instead.
        boolean needReScroll = dyOffset < 0 && getScrollY() > 0 && isChildAtTop(target);
        // Mostly horizontal moves beyond the touch slop are left alone, and lastDeltaY keeps its
        // value in that case.
        if (Math.abs(dx) > Math.abs(dyOffset) && Math.abs(dx) > touchSlop) {
            return;
        }
        // 记录滚动的标记，以免没有滚动到粘滞位置，也要重新回到顶部
        scrollingUp = dyOffset < 0;
        // 重置最后偏移
        lastDeltaY = 0;
        if (stickyNavListener != null) {
            stickyNavListener.onScrollStart(this, dyOffset);
        }
        // 如果当前需要消耗掉一部分偏移量
        if ((canConsumed || needReScroll) && !stretchHelper.isHeaderMoved()) {
            // scrollBy passes through the clamped scrollTo, yet all of dx and dy are reported
            // consumed so the child does not scroll in the same step.
            scrollBy(0, dyOffset);
            // 粘性布局优先消耗掉一部分偏移量
            consumed[0] = dx;
            consumed[1] = dy;
        } else if (refreshType == StickyRefreshType.REFRESH_HEADER) {
            // 只有子列表为顶部的时候才会消耗
            if (isChildAtTop(target)) {
                // 预扣偏移量用于统计真实有效的扣除偏移，避免分发给子类不必要的偏移量
                lastDeltaY = stretchHelper.applyPullDelta(dyOffset);
                if (lastDeltaY != 0) {
                    consumed[1] = dy;
                }
            }
        }
        // For StickyEventListener targets the helper's amount is not carried into the next
        // dyOffset.
        if (target instanceof StickyRefreshHelper.StickyEventListener) {
            lastDeltaY = 0;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        getScrollingParentHelper().onNestedScrollAccepted(child, target, axes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps stickyPosition in step with the header's new measured height.
        updateStickyPosition();
    }

    private NestedScrollingParentHelper scrollingParentHelper;

    /**
     * True for flings started by flingOnRelease, which computeScroll follows every frame without
     * capping at stickyPosition or handing off; flingWithVelocity clears it.
     */
    private boolean flingingToSticky;

    private FlingChild scrollableView;

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Reject the nested scroll if it's not vertical.
        if ((getNestedScrollAxes() & axes) == 0) {
            // Only vertical nested scrolls are rejected otherwise; every vertical one is accepted.
            return false;
        }
        // 滚动开始的时候，不允许动画处理。
        scroller.forceFinished(true);
        // attach dependent view.
        switch (refreshType) {
            case RECYCLER_VIEW:
                recyclerViewHelper.trackChild(target);
                break;
            case REFRESH_HEADER:
                stretchHelper.bindViewsWithRecycler(target, refreshHeaderView, headerView);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        // Listener first, then the parent helper, then the stretch helper settles whatever pull is
        // left.
        if (stickyNavListener != null) {
            stickyNavListener.onScrollStop(this, getScrollY());
        }
        getScrollingParentHelper().onStopNestedScroll(target);
        stretchHelper.settleAfterRelease();
    }


    @Override
    public void scrollBy(int x, int y) {
        // View.scrollBy routes through the clamped scrollTo below; onScrolled fires again here
        // even when the clamp left the offset unchanged.
        super.scrollBy(x, y);
        if (stickyNavListener != null) {
            stickyNavListener.onScrolled(this, getScrollY());
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Example with stickyPosition 400: 450 becomes 400 and -10 becomes 0; the listener fires
        // only when the offset actually changes.
        if (y < 0) y = 0;
        if (y > stickyPosition) y = stickyPosition;
        if (y != getScrollY()) {
            super.scrollTo(x, y);
            if (stickyNavListener != null) {
                stickyNavListener.onScrolled(this, getScrollY());
            }
        }
    }

    private final int touchSlop;

    public void setCompleteListener(final ScrollChildManager.OnAllFinishedListener completeListener) {
        refreshCompleteHelper.setListener(completeListener);
    }

    /**
     * 添加粘性布局下拉刷新监听器，也可让部分粘性数据悬停
     *
     * @param listener 刷新移动监听器
     */
    @Deprecated
    public void setOnStickyLayoutRefresh(StickyRefreshHelper.RefreshListener listener) {
        stretchHelper.setRefreshListener(listener);
    }

    public void setOnStickyStretchHeight(StickyRefreshHelper.OffsetListener offsetListener) {
        stretchHelper.setOffsetListener(offsetListener);
    }

    /**
     * @param stickyBottom 停靠控制
     * @deprecated 本方法不再生效
     */
    @Deprecated
    public void setStickyBottom(int stickyBottom) {
    }

    public void setRefreshType(StickyRefreshType refreshType) {
        // Every mode resets the stretch helper; NONE and REFRESH_HEADER also clear the child
        // tracker, and only REFRESH_HEADER attaches this layout to the helper.
        this.refreshType = refreshType;
        switch (refreshType) {
            case NONE:
                recyclerViewHelper.clear();
                stretchHelper.reset();
                break;
            case RECYCLER_VIEW:
                stretchHelper.reset();
                break;
            case REFRESH_HEADER:
                // 在指定子项目时，设立自己的滑动监听回调
                stretchHelper.reset();
                stretchHelper.setStickyLayout(this);
                recyclerViewHelper.clear();
                break;
            default:
                break;
        }
    }

    public void setStickyHeight(int height) {
        this.stickyHeight = height;
    }

    public void setStickyNavLayoutListener(StickyNavListener listener) {
        stickyNavListener = listener;
    }

    private StickyRefreshType refreshType;

    public boolean isChildAtTop(View target) {
        // XRecyclerView uses the tracker's own top check; other views count as at top when they
        // cannot scroll in the negative direction.
        if (target instanceof XRecyclerView) {
            return StickyChildTracker.isScrolledToTop(target);
        }
        return !target.canScrollVertically(-1);
    }

    @Override
    public boolean canStretch(float yDelta, View view) {
        // Example with stickyPosition 400: delta -30 at scrollY 400 gives true, at 390 false; a
        // delta of 0 or more is always false.
        if (yDelta >= 0) {
            return false;
        }
        // 只有已经滚动到 stickyPosition 时才允许，处于 stickyPosition 以内则不允许
        return !(getScrollY() < stickyPosition);
    }

    @Override
    public boolean isRefreshing() {
        return refreshState == RefreshState.REFRESHING;
    }

    @Override
    public void flingOnRelease(float velocity) {
        // Acts only if the last pre-scroll moved the finger down; velocity 2000 or -2000 both
        // start a -2000 fling toward 0.
        if (!scrollingUp) {
            return;
        }
        flingingToSticky = true;
        flingScroll((int) -Math.abs(velocity));
    }

    // 只允许逐级推进状态或重置为 NONE
    void setRefreshState(RefreshState state) {
        // Example: NONE to PULL_DOWN_TO_REFRESH or REFRESHING to REFRESH_FINISH is accepted
        // (ordinal +1), any state may return to NONE, while NONE to REFRESHING or a backward step
        // is dropped.
        if (refreshState == state) {
            return;
        }
        if (state == RefreshState.NONE || state.ordinal() - refreshState.ordinal() == 1) {
            refreshState = state;
        }
        // ignore others
    }

    /**
     * The second and third ids name the sticky strip and the content; all four are looked up at
     * once.
     */
    public void setViewIds(int headerId, int stickyNavTabStripId, int stickyNavContentLayoutId, int refreshHeaderId) {
        this.headerId = headerId;
        this.stickyId = stickyNavTabStripId;
        this.contentId = stickyNavContentLayoutId;
        this.refreshHeaderId = refreshHeaderId;
        initViews();
    }

    public void initViews() {
        // findViewById searches descendants; an id not found leaves that view null, and the
        // measuring code skips null header, sticky and content views.
        headerView = findViewById(headerId);
        stickyView = findViewById(stickyId);
        contentView = findViewById(contentId);
        refreshHeaderView = findViewById(refreshHeaderId);
        updateStickyPosition();
        // Re-applies the current refresh type so the helpers are reset after the lookup.
        setRefreshType(refreshType);
        // bind tracker for refresh complete helper
        if (contentView instanceof ViewPager) {
            refreshCompleteHelper.setViewPager((ViewPager) contentView);
        }
    }

    public void flingScroll(int vec) {
        // Y bounds are unlimited here; computeScroll and the clamped scrollTo keep the result
        // within 0..stickyPosition, and invalidate starts those frames.
        scroller.fling(0, getScrollY(), 0, vec, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        invalidate();

    }

    /**
     * Unlike the other setRefreshType, this only sets the refresh manager's scroll target and
     * leaves the mode unchanged.
     */
    public void setRefreshType(ScrollChildManager.ScrollTarget scrollTarget) {
        refreshCompleteHelper.setScrollTarget(scrollTarget);
    }

    // 测量头部所在的直接子视图，高度不受限制
    private void measureHeaderView(int widthMeasureSpec) {
        if (headerView == null) {
            return;
        }
        View view = headerView;
        // Climbs to this layout's direct child holding the header and measures it with unbounded
        // height, so the header's measured height is not cut to the screen.
        while (view.getParent() != this) {
            view = (View) view.getParent();
        }
        view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private void measureStickyView(int widthMeasureSpec, int heightMeasureSpec) {
        if (stickyView == null) {
            return;
        }
        MarginLayoutParams lp = (MarginLayoutParams) stickyView.getLayoutParams();
        int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidthSize, MeasureSpec.EXACTLY);
        // Treated as used space: this layout's top, its bottom padding and the sticky view's
        // vertical margins; getChildMeasureSpec subtracts it from the offered height before
        // applying lp.height.
        int sumTop = getTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin;
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, sumTop, lp.height);
        stickyView.measure(childWidthSpec, childHeightSpec);
    }
}
