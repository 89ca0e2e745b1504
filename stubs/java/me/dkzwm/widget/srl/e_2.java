// Stand-in for SmoothRefreshLayout's refresh listener under its shipped short name e: a(true) on refresh, a(false) on load-more.
package me.dkzwm.widget.srl;

public interface e_2 {
    void a(boolean isRefresh);
}
