/*
 * Supplies a header id for each row position, and creates and binds the header view holders that a
 * sticky-header decoration draws.
 */
package net.fenrezo.android.ui.widget.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    public long getHeaderId(int position);
    public T createHeaderViewHolder(ViewGroup parent);
    public void bindHeaderViewHolder(T holder, int position);
}
