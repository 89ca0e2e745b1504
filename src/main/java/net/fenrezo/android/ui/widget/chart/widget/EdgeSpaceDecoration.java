/*
 * Adds space around the first and last items of a RecyclerView, sized to half the list's measured
 * width.
 */
package net.fenrezo.android.ui.widget.chart.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpaceDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getLayoutManager() == null) {
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        int measuredWidth = parent.getMeasuredWidth();
        // Half the RecyclerView width, so 1080 px gives 540 px of offset.
        measuredWidth = measuredWidth / 2;

        // The first item gets the space on its right and the last item on its left; a list with
        // one item gets both.
        if (position == 0) {
            outRect.right = measuredWidth;
        }

        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.left = measuredWidth;
        }
    }

}
