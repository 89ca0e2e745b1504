/*
 * Makes items of one view type fill a whole row. For GridLayoutManager it wraps the span-size
 * lookup, and for StaggeredGridLayoutManager it marks each attached holder full-span. An adapter
 * calls the two static methods from its own onAttachedToRecyclerView and onViewAttachedToWindow
 * with the same viewType, so both kinds of grid are covered.
 */
package common.recycler.layout.span;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Lets the items of one view type (the placeholder layout) take a whole row in grid layouts.
 */
public class ItemSpanHelper {

    public static void onAttachedToRecyclerView(RecyclerView recyclerView, final RecyclerView.Adapter<?> adapter,
                                                final int viewType) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other managers, a null one included, are left untouched. A staggered grid is handled per
        // holder in onViewAttachedToWindow instead.
        if (!(manager instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) manager;
        // Other positions keep the lookup set before, e.g. the full-width headers.
        final GridLayoutManager.SpanSizeLookup previous = grid.getSpanSizeLookup();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == viewType) {
                    // Returning the full span count fills the row: with 3 spans a matching item
                    // gets 3, while every other position gets the earlier lookup's answer.
                    return grid.getSpanCount();
                }
                return previous.getSpanSize(position);
            }
        });
    }

    public static void onViewAttachedToWindow(RecyclerView.ViewHolder holder, RecyclerView.Adapter<?> adapter,
                                              int viewType) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams && holder.getItemViewType() == viewType) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }
}
