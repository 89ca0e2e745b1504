// Stand-in for SmartRefreshLayout 1.x constant.SpinnerStyle (not served): FixedFront is the style drawn in front of the content.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    FixedFront
}
