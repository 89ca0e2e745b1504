// Stand-in for SmartRefreshLayout 1.x listener.OnRefreshLoadMoreListener under its shipped short name e.e.
package com.scwang.smartrefresh.layout.e;

public interface e_2 extends d_2, b_2 {
}
