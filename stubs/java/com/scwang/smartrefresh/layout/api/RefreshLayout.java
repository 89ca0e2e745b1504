// Stand-in for SmartRefreshLayout 1.x api.RefreshLayout: the type a refresh layout is handed to its header and listeners as.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
