/*
 * Keeps the item nearest the RecyclerView's center snapped there and scrolls a chosen adapter
 * position to the center. attach installs CenterSnapHelper, a LinearSnapHelper that measures snap
 * targets and distances against the middle of the list; getCenteredView and getCenteredPosition
 * ask the same helper which child lies closest to center. scrollToPosition either smooth-scrolls
 * to an item already fully visible or jumps, then corrects after the next layout. Every scrollBy
 * here moves horizontally only, and scrollToPosition expects a LinearLayoutManager.
 */
package net.fenrezo.android.ui.widget.chart.axis;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

public class SnapScroller {
    private RecyclerView recyclerView;
    private final CenterSnapHelper snapHelper = new CenterSnapHelper();
    private int pivotOffset;

    /**
     * Must run before the other methods, all of which read recyclerView; LinearSnapHelper throws
     * IllegalStateException if the list already has a fling listener.
     */
    public void attach(@NonNull RecyclerView recyclerView, int pivotOffset) throws IllegalStateException {
        this.recyclerView = recyclerView;
        this.snapHelper.attachToRecyclerView(recyclerView);
        this.pivotOffset = pivotOffset;
    }

    public int getCenteredPosition() {
        View centerView = getCenteredView();
        // Returns 0 rather than NO_POSITION when no child is found (e.g. an empty list), which is
        // indistinguishable from the first item.
        return centerView != null ? recyclerView.getChildAdapterPosition(centerView) : 0;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setPivotOffset(int pivotOffset) {
        this.pivotOffset = pivotOffset;
    }

    /**
     * 智能滚动到指定位置，支持长距离跳转
     * @param position 目标位置
     */
    public void scrollToPosition(final int position) {
        // Any other layout manager fails this cast with ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        
        // If either bound is NO_POSITION, the list jumps to position and is centred after the next
        // layout.
        if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
            // LayoutManager未准备好，直接滚动到大致位置
            recyclerView.scrollToPosition(position);
            // The posted correction runs after the pending layout, once the target view exists and
            // can be measured.
            centerAfterLayout(layoutManager, position);
            return;
        }

        // 检查是否在可见范围内
        if (position >= firstVisible && position <= lastVisible) {
            // 目标在可视范围内，可以直接平滑滚动
            View view = recyclerView.getLayoutManager().findViewByPosition(position);
            if (view != null) {
                smoothScrollToView(view);
            }
        } else {
            // 目标不在可视范围内，需要分步处理
            // 第一步：立即跳转到目标位置附近
            recyclerView.scrollToPosition(position);
            
            // 第二步：修正位置到中心
            recyclerView.scrollBy(
                pivotOffset / 2 - snapHelper.getHelperCenter(layoutManager, snapHelper.getHorizontalHelper(layoutManager)),
                0
            );
            
            // 第三步：最终确认位置准确性
            centerAfterLayout(layoutManager, position);
        }
    }

    /**
     * Posting defers the lookup until the queued layout has placed the target; if the view is
     * still absent, nothing scrolls. Example: child center 700 and container center 540 give
     * scrollBy(160), moving the child left onto the center.
     */
    private void centerAfterLayout(final LinearLayoutManager layoutManager, final int position) {
        recyclerView.post(() -> {
            View targetView = recyclerView.getLayoutManager().findViewByPosition(position);
            if (targetView != null) {
                int distance = snapHelper.distanceToCenter(layoutManager, targetView, snapHelper.getHorizontalHelper(layoutManager));
                if (distance != 0) {
                    recyclerView.scrollBy(distance, 0);
                }
            }
        });
    }

    /**
     * 平滑滚动到指定视图的位置
     */
    public void smoothScrollToView(View view) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Uses the horizontal distance only; the vertical component is always 0.
        recyclerView.smoothScrollBy(
            snapHelper.distanceToCenter(recyclerView.getLayoutManager(), view, snapHelper.getHorizontalHelper(layoutManager)),
            0, new AccelerateDecelerateInterpolator()
        );
    }

    public View getCenteredView() {
        // Goes through the overridden findSnapView, so the result is the child closest to center.
        return snapHelper.findSnapView(recyclerView.getLayoutManager());
    }

    private static class CenterSnapHelper extends LinearSnapHelper {

        private OrientationHelper verticalHelper;
        private OrientationHelper horizontalHelper;

        /**
         * Centers the margin box, not the visible content. Example: left 100, leftMargin 10, width
         * 80, rightMargin 30 give boxLeft 90, boxWidth 120 and center 150.
         */
        private int getViewCenter(@NonNull RecyclerView.LayoutManager layoutManager, View view) {

            ViewGroup.MarginLayoutParams pm = (RecyclerView.LayoutParams) view.getLayoutParams();

            if (layoutManager.canScrollHorizontally()) {
                int boxLeft =
                        view.getLeft() - pm.leftMargin;
                final int boxWidth = view.getMeasuredWidth() + pm.leftMargin + pm.rightMargin;
                return boxLeft + boxWidth / 2;
            } else {
                int boxTop =
                        view.getTop() - pm.topMargin;
                final int boxHeight = view.getMeasuredHeight() + pm.topMargin + pm.bottomMargin;
                return boxTop + boxHeight / 2;
            }
        }

        /**
         * Created once and cached; later calls reuse the helper built for the first layout manager
         * passed in.
         */
        private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
            if (horizontalHelper == null) {
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return horizontalHelper;
        }

        private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
            if (verticalHelper == null) {
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return verticalHelper;
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            // Vertical is checked first, so a manager that scrolls both ways snaps vertically; one
            // that scrolls neither way yields null.
            if (layoutManager.canScrollVertically()) {
                return findClosestView(layoutManager, getVerticalHelper(layoutManager));
            } else if (layoutManager.canScrollHorizontally()) {
                return findClosestView(layoutManager, getHorizontalHelper(layoutManager));
            }
            return null;
        }

        private View findClosestView(RecyclerView.LayoutManager layoutManager,
                                     OrientationHelper helper) {
            final int childCount = layoutManager.getChildCount();
            // With no children there is nothing to snap to, and callers receive null.
            if (childCount == 0) {
                return null;
            }
            View closestView = null;
            final int center = getHelperCenter(layoutManager, helper);
            // Starting at MAX_VALUE lets the first child win; the strict comparison keeps the
            // earlier child on ties.
            int absClosest = Integer.MAX_VALUE;
            int currentCenter;
            int absDistance;
            for (int i = 0; i < childCount; i++) {
                final View child = layoutManager.getChildAt(i);
                currentCenter = getViewCenter(layoutManager, child);
                absDistance = Math.abs(currentCenter - center);

                /** if child center is closer than previous closest, set it as closest  **/
                if (absDistance < absClosest) {
                    absClosest = absDistance;
                    closestView = child;
                }
            }
            return closestView;
        }

        private int getHelperCenter(@NonNull RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
            // With clip-to-padding this is the middle of the padded content area, e.g. padding 40
            // and total space 1000 give 540; otherwise it is half the full end coordinate.
            if (layoutManager.getClipToPadding()) {
                return helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
            } else {
                return helper.getEnd() / 2;
            }
        }

        @Override
        public int[] calculateDistanceToFinalSnap(
                @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            // The two axes are computed independently; for a horizontal list out[1] stays 0.
            int[] out = new int[2];
            if (layoutManager.canScrollHorizontally()) {
                out[0] = distanceToCenter(layoutManager, targetView,
                        getHorizontalHelper(layoutManager));
            } else {
                out[0] = 0;
            }

            if (layoutManager.canScrollVertically()) {
                out[1] = distanceToCenter(layoutManager, targetView,
                        getVerticalHelper(layoutManager));
            } else {
                out[1] = 0;
            }

            return out;
        }

        int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager,
                             View targetView, OrientationHelper helper) {
            final int childCenter = getViewCenter(layoutManager, targetView);
            final int containerCenter = getHelperCenter(layoutManager, helper);
            // Positive when the child lies past the center, which matches the sign scrollBy and
            // the snap helper expect.
            return childCenter - containerCenter;
        }
    }
}
