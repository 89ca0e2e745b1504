/*
 * Runs pull-to-refresh for a StickyNavLayout. A bind call supplies the header and content views,
 * and drag deltas move currentOffset between its rest value headerHeight and a cap. Each change is
 * passed to the offset listener and the header as distance beyond rest. On release,
 * settleAfterRelease either holds the header and starts a refresh or animates back, and
 * finishRefresh later animates a held header back to rest. A bind must come first, because
 * applyPullDelta returns 0 while contentView or refreshHeader is null.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;
import net.fenrezo.android.ui.widget.stickylayout.header.SimpleStickyHeader;
import net.fenrezo.android.ui.widget.stickylayout.header.StickyHeader;

public class StickyRefreshHelper {

    /**
     * Each raw delta is clamped to at most 15 either way before the header scales it.
     */
    public static final int MAX_STEP = 15;
    public static final int MIN_STEP = -15;
    private StickyNavLayout stickyLayout;
    private int headerHeight;//contentView的测量高度
    private int currentOffset;//当前移动距离，未下拉时currentOffset==headerHeight
    /**
     * Equals headerHeight plus the header's refresh height; 0 means the heights are not measured
     * yet.
     */
    private int refreshThreshold;
    private View contentView;
    private StickyHeader refreshHeader;
    private boolean canRefresh;//是否可以下拉
    private ScrollChildManager pullController;
    /**
     * Filled by bindViewsWithRecycler, each view added once; load-more is re-enabled on them when
     * a refresh starts.
     */
    private final List<XRecyclerView> recyclerViews = new ArrayList<>();
    private RefreshListener refreshListener;
    private OffsetListener offsetListener;
    /**
     * At most one return animation runs; any running one is cancelled before a new one starts.
     */
    private ValueAnimator offsetAnimator;

    void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOffsetListener(OffsetListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    public void setPullController(ScrollChildManager pullController) {
        this.pullController = pullController;
        pullController.setStickyLayout(this);
    }


    public void setStickyLayout(StickyNavLayout stickyLayout) {
        this.stickyLayout = stickyLayout;
    }

    /**
     * Turns the value into a delta by subtracting it from currentOffset: with currentOffset 300
     * and yScrollUp 290, applyPullDelta gets 10.
     */
    int consumeScrollDelta(int yScrollUp) {
        return applyPullDelta(currentOffset - yScrollUp);
    }

    int applyPullDelta(int yDelta) {
        // A pull is only taken while the sticky layout sits at scrollY 0, views are bound, the
        // delta is non-zero and pulling is enabled; anything else consumes nothing.
        if (stickyLayout == null || stickyLayout.getScrollY() != 0 || contentView == null || refreshHeader == null || yDelta == 0 || !canRefresh) {
            return 0;
        }
        stickyLayout.setRefreshState(StickyNavLayout.RefreshState.PULL_DOWN_TO_REFRESH);
        // Measures on the first pull if the content view had no height when it was bound.
        measureHeights();
        // For example, 40 becomes 15 and -40 becomes -15.
        int delta = yDelta > 0 ? Math.min(MAX_STEP, yDelta) : Math.max(MIN_STEP, yDelta);
        int scaledDelta = refreshHeader.scaleOffset(delta);
        int previousOffset = currentOffset;
        currentOffset -= scaledDelta;
        // A negative max height caps the offset at refreshThreshold. Otherwise only the part above
        // rest is capped: with headerHeight 300, max 120 and currentOffset 450, the result is 300
        // + min(150, 120) = 420. The next line never lets the offset fall below rest.
        if (refreshHeader.getMaxScrollHeight() < 0) {
            currentOffset = Math.min(refreshThreshold, currentOffset);
        } else {
            currentOffset = headerHeight + Math.min(currentOffset - headerHeight, refreshHeader.getMaxScrollHeight());
        }
        currentOffset = Math.max(currentOffset, headerHeight);
        dispatchOffset();
        // Reports only the part of the scaled step that the clamps above let through.
        return currentOffset - previousOffset;
    }

    /**
     * Both receivers get the distance beyond rest, so 0 means the header is at rest.
     */
    private void dispatchOffset() {
        if (offsetListener != null) {
            offsetListener.onOffsetChanged(currentOffset - headerHeight);
        }
        if (refreshHeader != null) {
            refreshHeader.onPull(currentOffset - headerHeight);
        }
    }

    /**
     * Does nothing until heights are measured or while below the threshold. Otherwise it marks the
     * layout REFRESHING, re-enables load-more, then notifies the controller, the listener and the
     * header in that order.
     */
    private void startRefresh() {
        if (refreshThreshold == 0) return;
        if (currentOffset < refreshThreshold) return;
        stickyLayout.setRefreshState(StickyNavLayout.RefreshState.REFRESHING);
        restoreLoadMore();
        if (pullController != null) {
            pullController.refresh();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        if (refreshHeader != null) {
            refreshHeader.onRefreshTriggered();
        }
    }

    private void measureHeights() {
        // Runs only while headerHeight is 0. If the content view still measures 0, everything
        // stays unmeasured and is retried on the next call.
        if (headerHeight == 0) {
            headerHeight = contentView.getMeasuredHeight();
            refreshThreshold = headerHeight + refreshHeader.getRefreshHeight();
            currentOffset = headerHeight;
        }
    }

    /**
     * 恢复RecyclerView的加载更多
     */

    private void restoreLoadMore() {
        if (CollectionUtil2.isEmpty(recyclerViews)) {
            return;
        }
        for (XRecyclerView recyclerView : recyclerViews) {
            recyclerView.resetLoadState();
            recyclerView.setLoadingMoreEnabled(true);
        }
    }


    /**
     * Only a refreshable header is held at the threshold, so only that kind animates back here; a
     * non-refreshable one already went back in settleAfterRelease.
     */
    public void finishRefresh() {
        if (refreshHeader != null) {
            stickyLayout.setRefreshState(StickyNavLayout.RefreshState.REFRESH_FINISH);
            if (refreshHeader.isRefreshable()) {
                animateToRest();
            }
            refreshHeader.onRefreshDone();
        }
    }

    /**
     * Animates currentOffset back to rest over 200 ms and dispatches every frame; the end listener
     * clears the animator and sets the state to NONE.
     */
    private void animateToRest() {
        if (currentOffset == headerHeight) {
            stickyLayout.setRefreshState(StickyNavLayout.RefreshState.NONE);
            return;
        }
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
            offsetAnimator = null;
        }
        offsetAnimator = ValueAnimator.ofInt(currentOffset, headerHeight);
        offsetAnimator.setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentOffset = (int) animation.getAnimatedValue();
                dispatchOffset();
            }
        });
        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                offsetAnimator = null;
                stickyLayout.setRefreshState(StickyNavLayout.RefreshState.NONE);
            }
        });
        offsetAnimator.start();
    }

    /**
     * Returns false only when released at or above the threshold, and true when nothing is held.
     * It sets canRefresh to false, so later pulls are ignored until the next bind reads isPullable
     * again.
     */
    boolean settleAfterRelease() {
        if (!canRefresh) {
            return true;
        }
        if (refreshThreshold == 0 || currentOffset == 0) {//尚未测量出高度
            return true;
        }
        canRefresh = false;
        if (currentOffset >= refreshThreshold && refreshHeader != null && refreshHeader.isRefreshable()) {
            //保持当前位置
        } else {        //回到初始位置
            animateToRest();
        }
        // Runs on both paths but checks the threshold itself, so a non-refreshable header still
        // triggers a refresh while it animates back.
        startRefresh();
        return currentOffset >= refreshThreshold ? false : true;
    }

    /**
     * When a header is bound, its own preparing state decides; comparing the offset is used only
     * without a header.
     */
    boolean isHeaderMoved() {
        if (refreshHeader != null) {
            return refreshHeader.isPreparing();
        }
        return currentOffset != headerHeight;
    }

    int getContentHeight() {
        return headerHeight;
    }

    /**
     * Offset at which the header's tip is fully shown: rest height plus the tip height, or 0
     * without a header.
     */
    int getTipOffset() {
        if (refreshHeader == null) {
            return 0;
        }
        int tipOffset = headerHeight + refreshHeader.getRefreshTipHeight();
        return tipOffset;
    }

    /**
     * Clears the measurements and the header so the next bind adopts a header again and
     * remeasures; tracked recycler views and listeners stay.
     */
    public void reset() {
        contentView = null;
        headerHeight = 0;
        currentOffset = 0;
        refreshThreshold = 0;
        refreshHeader = null;
    }

    /**
     * The header is adopted only once; a view that isn't a StickyHeader is wrapped in
     * SimpleStickyHeader. Re-reading isPullable on every bind is what turns pulling back on after
     * a release.
     */
    public void bindViews(View headerView, View contentView) {
        this.contentView = contentView;
        if (this.refreshHeader == null) {
            if (headerView instanceof StickyHeader) {
                this.refreshHeader = (StickyHeader) headerView;
            } else {
                this.refreshHeader = new SimpleStickyHeader(headerView);
            }
        }
        canRefresh = refreshHeader.isPullable();
        measureHeights();
    }

    /**
     * Like bindViews, but also turns off the recycler's own pull refresh and registers it once. It
     * doesn't measure here; that waits for the first pull.
     */
    public void bindViewsWithRecycler(View recyclerView, View headerView, View contentView) {
        if (recyclerView instanceof XRecyclerView) {
            XRecyclerView xRecyclerView = (XRecyclerView) recyclerView;
            xRecyclerView.setPullRefreshEnabled(false);//禁止自带的刷新
            if (!recyclerViews.contains(recyclerView)) {
                recyclerViews.add(xRecyclerView);
            }
        }
        this.contentView = contentView;
        if (this.refreshHeader == null) {
            if (headerView instanceof StickyHeader) {
                this.refreshHeader = (StickyHeader) headerView;
            } else {
                this.refreshHeader = new SimpleStickyHeader(headerView);
            }
        }
        canRefresh = (refreshHeader == null || refreshHeader.isPullable());
        // Stops a running return animation so it doesn't fight a new pull. Cancelling also runs
        // the end listener, which sets the state to NONE.
        if (canRefresh && offsetAnimator != null) {
            offsetAnimator.cancel();
            offsetAnimator = null;
        }
    }

    /**
     * Still notified by startRefresh after the pull controller.
     */
    @Deprecated
    public interface RefreshListener {
        void onRefresh();
    }

    public interface StickyEventListener {
    }

    /**
     * Receives the pull distance beyond rest, 0 when at rest.
     */
    public interface OffsetListener {
        void onOffsetChanged(int offset);
    }
}
