package net.fenrezo.android.common.widget.xrecyclerview;

/**
 * The pull-to-refresh header of an XRecyclerView.
 */
public interface RefreshHeader {

    /**
     * The finger moved by delta pixels (positive pulls down).
     */
    void onMove(float delta);

    /**
     * The finger was lifted; returns true when that starts a refresh.
     */
    boolean onRelease();

    void onRefreshComplete();
}
