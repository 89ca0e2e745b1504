/*
 * Binds FreeRecyclerBean rows into inflated rows made of a title and a horizontal strip of cells,
 * one cell per array entry. The cell count is set once per holder from the first item. Each row's
 * scroll view is tagged with the list so its scrolls reach FreeRecyclerView. When a row click
 * listener is set, it handles clicks on both the title and the cell strip.
 */
package net.fenrezo.android.ui.widget.freerecyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;

public class WideTableAdapter extends RecyclerView.Adapter<WideTableAdapter.WideTableViewHolder>{

    private final List<FreeRecyclerBean> items;
    private final RecyclerView recyclerView;

    public WideTableAdapter(List<FreeRecyclerBean> items, RecyclerView recyclerView) {

        this.items = items;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public WideTableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's XML layout params are dropped and RecyclerView
        // supplies defaults.
        return new WideTableViewHolder(View.inflate(parent.getContext(), R.layout.free_recyclerview_wide_item,null));
    }

    @Override
    public void onBindViewHolder(WideTableViewHolder holder, int position) {
        FreeRecyclerBean t = items.get(position);
        holder.titleView.setText(t.name);

        // The cell count is fixed per holder from the first item, so each bean's array needs at
        // least that many entries.
        int length = holder.columnViews.length;
        for (int i = 0; i < length; i++) {
            holder.columnViews[i].setText(t.array[i]);
        }
        // Listeners are attached only if one is set when the row binds. Clicks report the position
        // from that bind.
        if (listener != null) {
            ViewUtils.setTransparentCircleBackground(holder.tabRoot,holder.titleView);
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRowClick(position);
                }
            });
            holder.tabRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRowClick(position);
                }
            });
        }
        // The divider is hidden on the last row only.
        final boolean isLastPosition = position >= (items.size() - 1);
        holder.splitView.setVisibility(isLastPosition? View.GONE :View.VISIBLE);
    }

    public interface OnRowClickListener {
        void onRowClick(int position);
    }

    private OnRowClickListener listener;

    public class WideTableViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        AnimateScrollView scrollView;
        LinearLayout tabRoot;
        TextView[] columnViews;
        View splitView;

        /**
         * With an empty list the cells are not built, and columnViews stays null.
         */
        public WideTableViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_analyse_main_title);
            scrollView = itemView.findViewById(R.id.scroll_view);
            tabRoot = itemView.findViewById(R.id.ll_analyse_tab_root);
            // AnimateScrollView reads this tag as its FreeRecyclerView.
            scrollView.setTag(recyclerView);
            splitView = itemView.findViewById(R.id.view_freeRecyclerView_split);
            if (CollectionUtil2.isEmpty(items)) {
                return;
            }

            columnViews = new TextView[items.get(0).array.length];
            fillTableRows(tabRoot, columnViews, items.get(0).array.length);
        }
    }

    /**
     * Clears the strip first, then inflates num cells and stores each cell's text view at index i.
     */
    private void fillTableRows(LinearLayout tabRoot, TextView[] contview, int num) {
        tabRoot.removeAllViews();
        for (int i = 0; i < num; i++) {
            View view = View.inflate(tabRoot.getContext(), R.layout.free_recyclerview_wide_table, null);
            contview[i] = view.findViewById(R.id.wide_content);
            tabRoot.addView(view);
        }
    }

    public void setOnRowClickListener(OnRowClickListener listener) {
        this.listener = listener;
    }


}
