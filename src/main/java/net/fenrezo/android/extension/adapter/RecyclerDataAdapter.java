/*
 * Declares the list-editing and view-creation operations that RecyclerAdapter implements, so
 * callers can change items and register item clicks through this type alone.
 */
package net.fenrezo.android.extension.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter的数据与视图操作接口
 *
 * @see RecyclerAdapter
 */
public interface RecyclerDataAdapter<T> {
    void add(int position, T item);

    /**
     * RecyclerAdapter.onCreateViewHolder calls this, then createViewHolder with the resulting
     * view.
     */
    View createItemView(ViewGroup parent, int viewType);

    BaseViewHolder2 createViewHolder(View convertView, int viewType);

    T get(int position);

    void add(T item);

    void addAll(Collection<? extends T> items);

    void remove(T item);

    void removeAt(int position);

    boolean contains(T item);

    int size();

    int indexOf(T item);

    void clear();

    boolean isEmpty();

    void moveItem(int fromPosition, int toPosition);

    void onViewRecycled(BaseViewHolder2 holder);

    void onBindViewHolder(BaseViewHolder2 holder, int position);

    BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType);

    int getItemViewType(int position);

    @LayoutRes
    int getLayoutId(int viewType);

    /**
     * A null result makes RecyclerAdapter.createViewHolder call throwNoViewHolder.
     */
    Class<? extends BaseViewHolder2<? extends T>> getViewHolderClass(int viewType);

    void setOnItemClickListener(OnItemClickListener<T> listener);

    void setOnItemLongClickListener(OnItemLongClickListener<T> listener);

    void onViewDetachedFromWindow(BaseViewHolder2 holder);

    void addItems(T... items);

    List<T> getItems();

    void onViewAttachedToWindow(BaseViewHolder2 holder);

    interface OnItemClickListener<T> {
        /**
         * Receives the adapter along with the clicked view, the item and its position.
         */
        void onItemClick(RecyclerDataAdapter<T> adapter, View view, T value, int position);
    }

    interface OnItemLongClickListener<T> {
        /**
         * Same arguments as the click callback, for long presses.
         */
        void onItemLongClick(RecyclerDataAdapter<T> adapter, View view, T value, int position);
    }
}
