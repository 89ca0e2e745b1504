/*
 * Wraps RecyclerAdapter so that an optional header view comes before the data rows and an optional
 * footer view comes after them. getItemCount adds one slot for each view that is present.
 * getItemViewType marks position 0 and the last position with the private header and footer types,
 * and onCreateViewHolder wraps the stored views in holders that bind nothing. onBindViewHolder
 * skips those two types and shifts the other positions through getDataPosition before delegating.
 * The spanHeader and spanFooter flags make those rows fill the full width in staggered and grid
 * layouts.
 */
package net.fenrezo.android.extension.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public class HeaderFooterAdapter<T> extends RecyclerAdapter<T> {

    /**
     * The inherited getItemViewType returns 0 for data rows, so these values only need to stay
     * clear of any types a subclass adds.
     */
    private static final int TYPE_HEADER = 3300;
    private static final int TYPE_FOOTER = 3301;

    private View headerView;
    private View footerView;
    private boolean spanHeader = false;
    private boolean spanFooter = false;

    public HeaderFooterAdapter(List<T> dataList) {
        super(dataList);
    }

    public HeaderFooterAdapter(int layoutId, Class<? extends BaseViewHolder2<? extends T>> holderClass, List<T> dataList) {
        super(layoutId, holderClass, dataList);
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // If the type matches but the view has since been removed, creation falls through to the
        // data-holder path.
        if (viewType == TYPE_HEADER && headerView != null) {
            return new BaseViewHolder2(headerView) {
                @Override
                protected void onBindData(Context context, Object data) {

                }
            };
        } else if (viewType == TYPE_FOOTER && footerView != null) {
            return new BaseViewHolder2(footerView) {
                @Override
                protected void onBindData(Context context, Object data) {

                }
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        // Example: a header, a footer and three items give a count of 5. Position 0 is the header,
        // 4 is the footer, and positions 1 to 3 map to data 0 to 2.
        if (footerView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        int baseItemCount = super.getItemCount();
        if (headerView != null) {
            baseItemCount++;
        }
        if (footerView != null) {
            baseItemCount++;
        }
        return baseItemCount;
    }

    public int getBaseItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder2 holder) {
        super.onViewAttachedToWindow(holder);

        // Staggered grids have no span lookup, so full width is set on each holder's layout params
        // as it attaches.
        if (isFullSpanPosition(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sgLayoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
                sgLayoutParams.setFullSpan(true);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder2 holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_HEADER || itemViewType == TYPE_FOOTER) {
            return;
        }
        // Header and footer rows return before this point, so bindData only ever sees data rows,
        // with the header offset already removed.
        super.onBindViewHolder(holder, getDataPosition(position));
    }

    public int getDataPosition(int position) {
        // Only the header shifts positions; the footer sits after all the data and needs no
        // adjustment.
        return headerView != null ? position - 1 : position;
    }

    public boolean hasFooter() {
        return footerView != null;
    }

    public boolean hasHeader() {
        return headerView != null;
    }

    public void removeFooter() {
        if (!hasFooter()) {
            return;
        }
        footerView = null;
        notifyDataSetChanged();
    }

    public void removeHeader() {
        if (!hasHeader()) {
            return;
        }
        headerView = null;
        notifyDataSetChanged();
    }

    public void setSpanHeader(boolean spanHeader) {
        this.spanHeader = spanHeader;
    }

    public void setSpanFooter(boolean spanFooter) {
        this.spanFooter = spanFooter;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The lookup is installed only if a span flag is already set at attach time. Changing the
        // flags later still affects the staggered path, but not this one.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager && (spanHeader || spanFooter)) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            // The previous lookup is kept so that ordinary rows keep their earlier span sizes;
            // only full-span rows are overridden to the whole span count.
            final GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isFullSpanPosition(position)) {
                        return layoutManager.getSpanCount();
                    }
                    if (lookup != null) {
                        return lookup.getSpanSize(position);
                    } else {
                        return 1;
                    }
                }
            });
            layoutManager.setSpanCount(layoutManager.getSpanCount());
        }
    }

    private boolean isFullSpanPosition(int position) {
        int itemViewType = getItemViewType(position);
        return (spanHeader && itemViewType == TYPE_HEADER)
                || (spanFooter && itemViewType == TYPE_FOOTER);
    }
}
