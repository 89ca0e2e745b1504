// Stand-in for SmartRefreshLayout 1.x constant.SpinnerStyle; g is the shipped short name of the style drawn in front of the content.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    g
}
