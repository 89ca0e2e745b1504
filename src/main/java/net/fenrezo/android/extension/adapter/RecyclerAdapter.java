/*
 * Implements RecyclerDataAdapter on top of RecyclerView.Adapter and keeps the items, the default
 * layout id, the holder class and the click listeners in a MultiTypeAdapter. Holder creation runs
 * createItemView and then createViewHolder. These ask getLayoutId and getViewHolderClass for the
 * view type, so subclasses can choose per type. Binding passes the item and position to the
 * holder, then lets the data set bind click handling. List changes go to the data set and fire
 * matching item notifications only while notifyChanges is true.
 */
package net.fenrezo.android.extension.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder2> implements RecyclerDataAdapter<T> {

    private final MultiTypeAdapter<T> dataSet;
    /**
     * When false, the add, addAll, addItems, indexed add, remove and removeAt methods change data
     * silently; moveItem and clear still notify.
     */
    private boolean notifyChanges = true;

    public void setNotifyChanges(boolean notifyChanges) {
        this.notifyChanges = notifyChanges;
    }

    public static final int ITEM_TYPE_DEFAULT = 0, ITEM_TYPE_HEADER = 1, ITEM_TYPE_FOOTER = 2;

    public RecyclerAdapter() {
        // Layout id 0 and a null holder class mean a subclass must override getLayoutId and
        // getViewHolderClass, or creation reaches the throw helpers.
        this(0, null, new ArrayList<T>());
    }

    public RecyclerAdapter(List<T> dataList) {
        this(0, null, dataList);
    }

    public RecyclerAdapter(int layoutId, Class<? extends BaseViewHolder2<? extends T>> holderClass, List<T> dataList) {
        super();
        dataSet = new MultiTypeAdapter<>(layoutId, holderClass, dataList);
    }


    public void setOnItemClickListener(RecyclerDataAdapter.OnItemClickListener<T> listener) {
        dataSet.setClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(RecyclerDataAdapter.OnItemLongClickListener<T> listener) {
        dataSet.setLongClickListener(listener);
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent, viewType);
        return createViewHolder(itemView, viewType);
    }

    @Override
    public BaseViewHolder2 createViewHolder(View convertView, int viewType) {
        Class<? extends BaseViewHolder2<? extends T>> holderClass = getViewHolderClass(viewType);
        // Reached when neither the constructor nor an override supplies a class; null is returned
        // only if throwNoViewHolder returns.
        if (holderClass == null) {
            dataSet.throwNoViewHolder(viewType);
            return null;
        }
        return dataSet.createViewHolder(convertView, holderClass, this);
    }

    @Override
    public Class<? extends BaseViewHolder2<? extends T>> getViewHolderClass(int viewType) {
        return dataSet.getHolderClass();
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        int layoutId = getLayoutId(viewType);
        // 0 is treated as no layout, which is the default from the list-only constructors.
        if (layoutId == 0) {
            dataSet.throwNoDefaultLayout(viewType);
            return null;
        }
        return dataSet.inflateItemView(parent, layoutId);
    }

    @LayoutRes
    @Override
    public int getLayoutId(int viewType) {
        return dataSet.getLayoutId();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder2 holder, int position) {
        // Uses the position the caller passes; HeaderFooterAdapter passes the data index here, not
        // the adapter position.
        holder.bindData(dataSet.getItemAt(position), position);
        dataSet.bindClick(this, holder);
        dataSet.bindLongClick(this, holder);
    }

    @Override
    public T get(int position) {
        return dataSet.getItemAt(position);
    }

    @Override
    public int getItemCount() {
        // Only the data count; HeaderFooterAdapter adds its extra rows on top of this.
        return size();
    }

    @Override
    public void addAll(Collection<? extends T> items) {
        int position = dataSet.addAll(items);
        if (notifyChanges) {
            // The returned position is used as the start of the inserted range, one row per
            // collection element.
            notifyItemRangeInserted(position, items.size());
        }
    }

    @Override
    public int size() {
        return dataSet.size();
    }

    @Override
    public void onViewRecycled(BaseViewHolder2 holder) {
        super.onViewRecycled(holder);
        // Each lifecycle callback runs the framework's handling first, then the holder's matching
        // hook.
        holder.onRecycled();
    }

    @Override
    public void addItems(T... items) {
        int position = dataSet.addItems(items);
        if (notifyChanges) {
            notifyItemRangeInserted(position, items.length);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder2 holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttached();
    }

    @Override
    public int indexOf(T item) {
        return dataSet.indexOf(item);
    }

    @Override
    public boolean isEmpty() {
        return dataSet.isEmpty();
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        dataSet.moveItem(fromPosition, toPosition);
        // Notifies unconditionally, unlike the add and remove methods.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void add(T item) {
        int position = dataSet.addItem(item);
        if (notifyChanges) {
            notifyItemInserted(position);
        }
    }

    @Override
    public List<T> getItems() {
        return dataSet.getItems();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder2 holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
    }

    @Override
    public void removeAt(int position) {
        T removed = dataSet.removeAt(position);
        if (notifyChanges) {
            // A null result sends no notification.
            if (removed != null) {
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void add(int position, T item) {
        dataSet.insertItem(position, item);
        if (notifyChanges) {
            notifyItemInserted(position);
        }
    }

    @Override
    public boolean contains(T item) {
        return dataSet.contains(item);
    }

    @Override
    public void remove(T item) {
        int position = dataSet.removeItem(item);
        if (notifyChanges) {
            // Negative positions send no notification.
            if (position >= 0) {
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void clear() {
        dataSet.clearItems();
        notifyDataSetChanged();
    }
}
