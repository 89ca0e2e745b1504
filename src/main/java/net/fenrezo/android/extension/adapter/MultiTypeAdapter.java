/*
 * Holds the item list, layout id and view holder class for one kind of row in a
 * RecyclerDataAdapter, along with its click listeners. The list methods return the index where a
 * change happened. bindClick and bindLongClick put listeners on a holder's root view that pass the
 * holder's current data and position on, skipping null data and empty placeholder data.
 * createViewHolder builds holders by reflection from a (View) or (adapter, View) constructor.
 */
package net.fenrezo.android.extension.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.fenrezo.android.common.model.M_EmptyHolderFeature;

class MultiTypeAdapter<T> {
    /**
     * A list passed to the constructor is used directly, not copied, so outside changes to it show
     * up here.
     */
    private final List<T> items;
    private final Class<? extends BaseViewHolder2<? extends T>> holderClass;
    private RecyclerDataAdapter.OnItemClickListener<T> clickListener;
    private RecyclerDataAdapter.OnItemLongClickListener<T> longClickListener;
    private final int layoutId;

    /**
     * Varargs are copied into a new ArrayList because a list from Arrays.asList cannot grow or
     * shrink, and add or remove on it would throw.
     */
    MultiTypeAdapter(T... items) {
        this(new ArrayList<T>(Arrays.asList(items)));
    }

    MultiTypeAdapter(List<T> items) {
        this(0, null, items);
    }

    MultiTypeAdapter(int layoutId, Class<? extends BaseViewHolder2<? extends T>> holderClass, T... items) {
        this(layoutId, holderClass, new ArrayList<T>(Arrays.asList(items)));
    }

    MultiTypeAdapter(int layoutId, Class<? extends BaseViewHolder2<? extends T>> holderClass, List<T> items) {
        // A null list becomes an empty one, so the list methods can rely on items being non-null.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        this.holderClass = holderClass;
        this.layoutId = layoutId;
    }

    int getLayoutId() {
        return layoutId;
    }

    Class<? extends BaseViewHolder2<? extends T>> getHolderClass() {
        return holderClass;
    }

    boolean contains(T data) {
        return items.contains(data);
    }

    int indexOf(T data) {
        return items.indexOf(data);
    }

    boolean isEmpty() {
        return size() == 0;
    }

    List<T> getItems() {
        return items;
    }

    int size() {
        return items.size();
    }

    T removeAt(int index) {
        T item = items.remove(index);
        return item;
    }

    // Removes the item and returns its former index, or -1 if it was absent or the removed entry was null
    int removeItem(T item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return -1;
        } else if (removeAt(index) == null) {
            return -1;
        }
        return index;
    }

    /**
     * Returns the size before adding, which is the index of the first new item: with 3 items,
     * adding 2 returns 3, and the new items land at 3 and 4.
     */
    int addAll(Collection<? extends T> collection) {
        int index = items.size();
        items.addAll(collection);
        return index;
    }

    int addItems(T... data) {
        int index = items.size();
        Collections.addAll(items, data);
        return index;
    }

    int addItem(T data) {
        int index = items.size();
        items.add(data);
        return index;
    }

    /**
     * position may run from 0 to size inclusive; any other value throws IndexOutOfBoundsException.
     */
    int insertItem(int position, T data) {
        items.add(position, data);
        return position;
    }

    /**
     * to is an index in the list after the removal: moving from 0 to 2 in [a, b, c] removes a to
     * give [b, c], then inserts at 2 to give [b, c, a].
     */
    void moveItem(int from, int to) {
        items.add(to, items.remove(from));
    }

    /**
     * Returns how many items were removed.
     */
    int clearItems() {
        int index = items.size();
        items.clear();
        return index;
    }

    T getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Returns null without a parent or context; attachToRoot is false, so the RecyclerView
     * attaches the view itself.
     */
    View inflateItemView(ViewGroup parent, int layoutId) {
        if (parent == null) {
            return null;
        }
        Context context = parent.getContext();
        if (context == null) {
            return null;
        }
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    void setClickListener(RecyclerDataAdapter.OnItemClickListener<T> listener) {
        this.clickListener = listener;
    }

    void setLongClickListener(RecyclerDataAdapter.OnItemLongClickListener<T> listener) {
        this.longClickListener = listener;
    }

    /**
     * The listener is installed only if clickListener is already set at bind time, while
     * dispatchClick reads the field at click time, so a listener set later affects only holders
     * bound afterwards.
     */
    void bindClick(final RecyclerDataAdapter<T> adapter, final BaseViewHolder2 holder) {
        final View view = holder.getRootView();
        if (clickListener == null) {
            return;
        }
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(adapter, holder);
            }
        };
        view.setOnClickListener(listener);
    }

    void bindLongClick(final RecyclerDataAdapter<T> adapter, final BaseViewHolder2 holder) {
        final View view = holder.getRootView();
        if (longClickListener == null) {
            return;
        }
        final View.OnLongClickListener listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dispatchLongClick(adapter, holder);
                // Returning true consumes the long press, so a plain click does not fire as well.
                return true;
            }
        };
        view.setOnLongClickListener(listener);
    }

    private void dispatchClick(RecyclerDataAdapter<T> adapter, BaseViewHolder2 holder) {
        if (clickListener != null) {
            T data = (T) holder.getData();
            if (data == null) {
                return;
            }
            // Placeholder rows that report empty data do not pass clicks on.
            if (data instanceof M_EmptyHolderFeature && ((M_EmptyHolderFeature) data).isDataEmpty()) {
                return;
            }
            View view = holder.getRootView();
            // Position is read when the click happens, not captured at bind time.
            int position = holder.getItemPosition();
            clickListener.onItemClick(adapter, view, data, position);
        }
    }

    private void dispatchLongClick(RecyclerDataAdapter<T> adapter, BaseViewHolder2 holder) {
        if (longClickListener != null) {
            T data = (T) holder.getData();
            if (data == null) {
                return;
            }
            if (data instanceof M_EmptyHolderFeature && ((M_EmptyHolderFeature) data).isDataEmpty()) {
                return;
            }
            View view = holder.getRootView();
            int position = holder.getItemPosition();
            longClickListener.onItemLongClick(adapter, view, data, position);
        }
    }

    <T extends BaseViewHolder2> BaseViewHolder2 createViewHolder(View view, Class<T> holderClass, RecyclerDataAdapter adapter) {
        // Picks the first declared constructor whose parameters are (View) or
        // (RecyclerDataAdapter, View), where a parameter matches when its type is that type or a
        // subtype. A non-static inner holder class takes its enclosing instance as an extra first
        // parameter, so it matches neither shape and ends in the final IllegalArgumentException.
        // Reflection errors are rethrown as a RuntimeException that names the class.
        Constructor<?>[] constructors = holderClass.getDeclaredConstructors();
        if (constructors == null) {
            throw new IllegalArgumentException("Impossible to found a constructor for " + holderClass.getSimpleName());
        }
        for (Constructor<?> constructor : constructors) {
            Class<?>[] paramTypes = constructor.getParameterTypes();
            if (paramTypes == null) {
                continue;
            }
            try {
                if (matchesParameterTypes(paramTypes, new Class[]{View.class})) {
                    return (BaseViewHolder2) constructor.newInstance(view);
                } else if (matchesParameterTypes(paramTypes, new Class[]{RecyclerDataAdapter.class, View.class})) {
                    return (BaseViewHolder2) constructor.newInstance(adapter, view);
                }
            } catch (Exception e) {
                throw new RuntimeException("Impossible to instantiate " + holderClass.getSimpleName(), e);
            }
        }
        throw new IllegalArgumentException("Impossible to found a constructor with a view for " + holderClass.getSimpleName());
    }

    /**
     * Always throws, and the message names the view type that has no layout.
     */
    void throwNoDefaultLayout(int viewType) {
        throw new IllegalArgumentException("No default layout found for the view type '" + viewType + "'.");
    }

    void throwNoViewHolder(int viewType) {
        throw new IllegalArgumentException("You must supply a view holder class for the element for view type " + viewType);
    }

    /**
     * True only when both arrays are non-null and the same length and each types[i] is assignable
     * from paramTypes[i].
     */
    static boolean matchesParameterTypes(Class<?>[] paramTypes, Class<?>... types) {
        if (paramTypes == null || types == null || paramTypes.length != types.length) {
            return false;
        }
        for (int i = 0; i < paramTypes.length; ++i) {
            if (!types[i].isAssignableFrom(paramTypes[i])) {
                return false;
            }
        }
        return true;
    }
}
