/*
 * Wraps another adapter and places header views before its rows. Positions below the header count
 * are headers; later positions are shifted down by that count and delegated to the wrapped
 * adapter. Each header has its own view type. Binding a header tags its scroll view with the list
 * so AnimateScrollView can find it.
 */
package net.fenrezo.android.ui.widget.freerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.SparseArrayCompat;

import net.fenrezo.android.ui.R;

public class HeaderViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header types are 100000, 100001 and so on. A wrapped type equal to one of these would be
     * created as a header.
     */
    private static final int HEADER_TYPE_BASE = 100000;
    private final SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private final RecyclerView.Adapter wrappedAdapter;
    private final RecyclerView recyclerView;

    public HeaderViewAdapter(RecyclerView recyclerView, RecyclerView.Adapter wrappedAdapter) {
        this.recyclerView = recyclerView;
        this.wrappedAdapter = wrappedAdapter;
    }

    public void addHeaderView(View view) {
        // Keys are the base plus the index, so keyAt(position) maps a header position to its type.
        // Adding a header does not notify the list.
        headerViews.put(headerViews.size() + HEADER_TYPE_BASE,view);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public View getHeaderView(int position) {
        if(!isHeaderPosition(position)){
            return null;
        }
        return headerViews.get(getItemViewType(position));
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getWrappedItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        } else {
            return wrappedAdapter.getItemViewType(position - getHeaderCount());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            // A header layout must contain a view with the id scroll_view.
            holder.itemView.findViewById(R.id.scroll_view).setTag(recyclerView);
        } else {
            wrappedAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerViews.get(viewType) != null) {
            // The stored view itself is wrapped, so each header backs a single holder.
            return new HeaderViewHolder(headerViews.get(viewType));
        } else {
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }
    public void removeAllHeaderView(){
        headerViews.clear();
        notifyDataSetChanged();
    }

    private int getWrappedItemCount() {
        return wrappedAdapter.getItemCount();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
