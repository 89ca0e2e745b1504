package net.fenrezo.android.common.widget.pull;

/**
 * A view that pulls to refresh the list inside it.
 */
public interface IXLPullView {

    boolean isRefreshing();
}
