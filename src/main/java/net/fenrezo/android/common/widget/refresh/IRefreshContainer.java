package net.fenrezo.android.common.widget.refresh;

import android.view.View;

/**
 * A container that refreshes for its children and decides whether a child may pull itself.
 */
public interface IRefreshContainer {

    boolean isRefreshing();

    boolean canChildPull(float yDelta, View child);
}
