package net.fenrezo.android.common.widget.stretch;

import android.view.View;

import net.fenrezo.android.common.widget.refresh.IRefreshContainer;

/**
 * A parent that stretches to refresh. While it can stretch, its children do not pull themselves.
 */
public interface StretchParent extends IRefreshContainer {

    boolean canStretch(float yDelta, View view);

    @Override
    default boolean canChildPull(float yDelta, View child) {
        return !canStretch(yDelta, child);
    }
}
