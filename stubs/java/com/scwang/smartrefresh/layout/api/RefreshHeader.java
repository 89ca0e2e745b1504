// Stand-in for SmartRefreshLayout 1.x api.RefreshHeader: the callbacks a header view receives from the layout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeader {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** Released past the trigger height. */
    void onReleased(RefreshLayout layout, int height, int maxDragHeight);

    /** Refreshing starts. */
    void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight);

    /** Returns how long the finish state is shown, in ms. */
    int onFinish(RefreshLayout layout, boolean success);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
