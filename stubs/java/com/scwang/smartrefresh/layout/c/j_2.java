// Stand-in for SmartRefreshLayout 1.x api.RefreshLayout under its shipped short name c.j (listeners receive it).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface j_2 extends RefreshLayout {
}
