// Stand-in for SmartRefreshLayout 1.x api.RefreshKernel: the handle a header gets when it is installed.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
