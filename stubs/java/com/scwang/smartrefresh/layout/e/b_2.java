// Stand-in for SmartRefreshLayout 1.x listener.OnLoadMoreListener under its shipped short name e.b (a = onLoadMore).
package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.c.j_2;

public interface b_2 {
    void a(j_2 refreshLayout);
}
