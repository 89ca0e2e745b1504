// Stand-in for SmartRefreshLayout 1.x listener.OnRefreshListener (the same listener as e.d_2, under its full name).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
