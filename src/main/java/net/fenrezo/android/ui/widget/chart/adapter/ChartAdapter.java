/*
 * Base RecyclerView adapter for horizontally scrolling chart cells that snap through a
 * SnapScroller. It keeps its own list of items, copied from the constructor argument and later
 * lists, plus a selected position. It keeps the host scrolled to that position: once after the
 * first global layout, and again on every notifyDataSetChanged via a data observer. Clicking a
 * cell smooth-scrolls it through the host. The host reports the centred view back through
 * selectHolder, which moves the visual selection between holders. selectItem records a position
 * and notifies the listener without scrolling. setSelectedPosition scrolls without notifying.
 */
package net.fenrezo.android.ui.widget.chart.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.ui.widget.chart.axis.SnapScroller;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;

public abstract class ChartAdapter<VH extends ChartViewHolder> extends RecyclerView.Adapter<VH> {

    List<ArrayChartDataModel> items = new ArrayList<>();

    private ItemSelectedListener itemListener;

    /**
     * This starts at 0 and is an index into items. prependItems shifts it so it keeps pointing at
     * the same item.
     */
    int selectedPosition;

    /**
     * This stays 0 until setItemWidth is called, and applyItemWidth writes it into every bound
     * cell.
     */
    private int itemWidth;

    /**
     * This is package-visible so subclass holders can scale their bars and lines against it.
     */
    float maxValue;

    private final SnapScroller host;

    private ChartViewHolder selectedHolder;

    ChartAdapter(SnapScroller scroller, @NonNull List<ArrayChartDataModel> data) {
        this.host = scroller;
        items.clear();
        // The caller's list is copied, so later changes to it do not reach the adapter.
        items.addAll(data);

        host.getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                host.getRecyclerView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                host.scrollToPosition(selectedPosition);
            }
        });

        // onChanged only fires for notifyDataSetChanged, which every mutator here uses, so each
        // data change re-scrolls to the selected item.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                host.scrollToPosition(selectedPosition);
            }
        });
    }

    void applyItemWidth(View itemView) {
        itemView.getLayoutParams().width = itemWidth;
    }

    public void replaceItems(List<ArrayChartDataModel> items) {
        this.items.clear();
        appendItems(items);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Stores the position and notifies the listener without scrolling. NO_POSITION is ignored.
     * With an empty list, the position is stored but no callback fires.
     */
    public void selectItem(int position) {
        if (selectedPosition == position || position == RecyclerView.NO_POSITION) {
            return;
        }

        selectedPosition = position;

        if (itemListener != null) {
            if (CollectionUtil2.isEmpty(items)) {
                return;
            }
            // This assumes position is a valid index into items. Only the empty list is guarded.
            itemListener.onItemSelected(items.get(selectedPosition), selectedPosition);
        }
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        // No listener callback happens here, unlike selectItem.
        host.scrollToPosition(selectedPosition);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public ArrayChartDataModel getItem(int position) {
        // NO_POSITION is the position RecyclerView reports for an unbound holder, so this returns
        // null there.
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        // Any other out-of-range position throws from List.get.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        ArrayChartDataModel itemData = getItem(position);
        // The width is applied on every bind because recycled views may come from other positions.
        applyItemWidth(holder.itemView);

        holder.itemView.setOnClickListener(clickListener);

        if (holder.labelView != null) {
            holder.labelView.setText(itemData.getText());
        }

        bindItem(holder, position, itemData);
    }

    abstract void bindItem(VH holder, int position, ArrayChartDataModel data);

    /**
     * For example, with selectedPosition 3 and 5 prepended items, the selection becomes 8, so the
     * same data stays selected.
     */
    public void prependItems(List<ArrayChartDataModel> items) {
        if (items == null) {
            return;
        }

        this.items.addAll(0, items);
        selectedPosition += items.size();
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void appendItems(List<ArrayChartDataModel> items) {
        if (items == null) {
            return;
        }

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setItemListener(ItemSelectedListener listener) {
        itemListener = listener;
    }

    public interface ItemSelectedListener {
        void onItemSelected(ArrayChartDataModel data, int position);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking only scrolls. Any selection change then comes from the host reporting the
            // new centre view.
            host.smoothScrollToView(v);
        }
    };

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * The previous holder is always cleared first, so at most one holder shows the selected style.
     * A null centerView just clears the selection.
     */
    public void selectHolder(View centerView) {
        if (selectedHolder != null) {
            selectedHolder.setSelectedState(false);
        }

        if (centerView != null) {
            // The cast relies on every child of the host's RecyclerView being bound by a
            // ChartAdapter subclass.
            selectedHolder = (ChartViewHolder) host.getRecyclerView().getChildViewHolder(centerView);

            if (selectedHolder != null) {
                selectedHolder.setSelectedState(true);
            }
        }
    }
}
