// Stand-in for SmartRefreshLayout 1.x api.RefreshFooter: a view shown while more is loaded.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();
}
