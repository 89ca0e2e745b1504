/*
 * Contract the refresh helper uses to read a pull header's limits and to tell it about pulls,
 * triggers and completion.
 */
package net.fenrezo.android.ui.widget.stickylayout.header;

public interface StickyHeader {

    void onRefreshTriggered();

    boolean isPullable();

    boolean isPreparing();

    boolean isRefreshable();

    void onPull(int offset);

    /**
     * 负数时最多下拉到刷新高度，否则为额外能滚动的最大高度
     */
    int getMaxScrollHeight();

    int getRefreshHeight();

    int getRefreshTipHeight();

    int scaleOffset(int offset);

    void onRefreshDone();
}
