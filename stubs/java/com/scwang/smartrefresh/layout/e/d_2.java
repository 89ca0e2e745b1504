// Stand-in for SmartRefreshLayout 1.x listener.OnRefreshListener under its shipped short name e.d (b = onRefresh).
package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.c.j_2;

public interface d_2 {
    void b(j_2 refreshLayout);
}
