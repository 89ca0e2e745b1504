/*
 * Makes an AppBarLayout's fling follow the direction of the last nested drag. onNestedPreScroll
 * records whether the last pre-scroll moved down (positive dy). onNestedFling flips the velocity's
 * sign when it disagrees with that direction. For a RecyclerView target, an upward fling is marked
 * consumed once the first laid-out child sits past adapter position 3, and then everything goes to
 * the base behavior.
 */
package net.fenrezo.android.extension.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 改进AppBarLayout滑动Fling体验
 */
public final class FlingBehavior extends AppBarLayout.Behavior {
    /**
     * An adapter position, not pixels: a first child at position 4 or more makes an upward fling
     * count as consumed, and 3 or less does not.
     */
    private static final int flingPositionLimit = 3;

    /**
     * Written by each onNestedPreScroll and read by the next onNestedFling; it is false until the
     * first pre-scroll arrives.
     */
    private boolean scrollingDown;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // Example: velocityY 800 after a pre-scroll with dy -10 becomes -800, so the sign follows
        // the finger's last drag rather than the reported velocity.
        if ((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown))
            velocityY = velocityY * -1;
        if (target instanceof RecyclerView && velocityY < 0) {
            RecyclerView recyclerView = (RecyclerView) target;
            int pos = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            consumed = pos > flingPositionLimit;//手指fling滑动时，滑动的位置太靠下禁用fling
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        scrollingDown = dy > 0;
    }
}
