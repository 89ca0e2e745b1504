package net.fenrezo.android.common.widget.pull;

import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import net.fenrezo.android.common.widget.fling.FlingParent;

/**
 * Hands the fling of a list inside a pull view to the nearest FlingParent above it when the
 * finger is released, so a sticky parent can follow. Nothing is handed on while the pull view
 * refreshes; the list flings as usual either way.
 */
public class PullViewHelper {

    public void attach(final RecyclerView recyclerView) {
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                ViewParent parent = recyclerView.getParent();
                while (parent != null) {
                    if (parent instanceof IXLPullView && ((IXLPullView) parent).isRefreshing()) {
                        break;
                    }
                    if (parent instanceof FlingParent) {
                        ((FlingParent) parent).flingOnRelease(velocityY);
                        break;
                    }
                    parent = parent.getParent();
                }
                return false;
            }
        });
    }
}
