/*
 * Adds up the vertical scroll deltas of a RecyclerView and tells a callback when the total rises
 * to the threshold or falls back below it. attach and detach register and unregister this
 * listener. The state field remembers which side was last reported, so each crossing fires once.
 */
package net.fenrezo.android.common.tools;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 监听RecyclerView的滚动距离，超过阈值时回调onReachThreshold()，
 * 回落到阈值以下时回调onBelowThreshold()。仅在状态变化时才触发回调。
 */
public class ScrollThresholdListener extends RecyclerView.OnScrollListener {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_REACHED = 1;

    private RecyclerView recyclerView;
    protected ThresholdCallback callback;
    protected int threshold;
    @ScrollTag
    private int state;

    /**
     * @param recyclerView bind recyclerView
     * @param threshold    when scroll exceed the threshold then trigger
     */
    public ScrollThresholdListener( RecyclerView recyclerView, int threshold ) {
        this.recyclerView = recyclerView;
        this.threshold = threshold;
    }

    public void setCallback( ThresholdCallback callback ) {
        this.callback = callback;
    }

    public void attach() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(this);
        }
    }

    public void detach() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(this);
        }
    }

    /**
     * The sum of every dy received; nothing here resets it, including detach and attach.
     */
    private int scrolledDistance;

    protected void checkThreshold() {
        // With no callback the state is not updated either, so the first scroll after setCallback
        // can report a crossing that happened earlier.
        if (callback == null) {
            return;
        }

        // Example with threshold 200: dy 120 then 100 gives 220 and one onReachThreshold call. A
        // later dy of -50 gives 170 and one onBelowThreshold call. A further dy of 10 gives 180
        // and fires nothing.
        if (scrolledDistance >= threshold) {
            if (state == STATE_NORMAL) {
                state = STATE_REACHED;
                callback.onReachThreshold();
            }
        } else {
            if (state == STATE_REACHED) {
                state = STATE_NORMAL;
                callback.onBelowThreshold();
            }
        }
    }

    @Override
    public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
        super.onScrolled(recyclerView, dx, dy);
        // Only dy is added, so horizontal scrolling never changes the state.
        scrolledDistance += dy;
        checkThreshold();
    }

    public int getState() {
        return state;
    }

    public interface ThresholdCallback {
        void onReachThreshold();

        void onBelowThreshold();
    }

    /**
     * Source-retained and empty, so it places no checks on the state values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollTag {
    }
}
