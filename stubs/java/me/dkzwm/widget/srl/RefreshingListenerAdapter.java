// Stand-in for SmoothRefreshLayout's RefreshingListenerAdapter (not served): onRefreshBegin(true) on refresh, onRefreshBegin(false) on load-more.
package me.dkzwm.widget.srl;

public abstract class RefreshingListenerAdapter {
    public void onRefreshBegin(boolean isRefresh) {
    }
}
