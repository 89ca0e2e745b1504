/*
 * Keeps elements in insertion order and also indexes them by the string id each one supplies, so
 * lookup by id is direct and a second element with an id already present is refused. add, remove,
 * removeAll, retainAll and clear update the list and the map together. Read methods such as
 * contains, size and toArray consult only the list.
 */
package net.fenrezo.android.common.tools;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MapSet<E extends MapSet.MapSetModel> implements Collection<E>, Serializable {

    public interface MapSetModel {
        String getId();
    }

    private ArrayList<E> models = new ArrayList<>();
    private HashMap<String, E> modelsById = new HashMap<>();

    public E getById(String id) {
        // An id that is not present returns null.
        if (modelsById.containsKey(id)) {
            return modelsById.get(id);
        }
        return null;
    }

    @Override
    public boolean addAll(Collection<? extends E> list) {
        if (list == null) {
            return false;
        }
        // The result is true only if every element was added; a duplicate id makes it false, but
        // the remaining elements are still added.
        boolean result = true;
        for (E e : list) {
            if (!add(e)) {
                result = false;
            }
        }
        return result;
    }

    public int indexOf(E t) {
        return models.indexOf(t);
    }

    @Override
    public void clear() {
        models.clear();
        modelsById.clear();
    }

    @Override
    public boolean contains(Object o) {
        return models.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return models.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return models.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // Iteration runs over a copy, so the set can be changed while iterating, and
        // Iterator.remove changes only the copy.
        return new ArrayList<>(models).iterator();
    }

    @Override
    public boolean remove(Object object) {
        if (!(object instanceof MapSetModel)) {
            return false;
        }
        MapSetModel model = ((MapSetModel) object);
        modelsById.remove(model.getId());
        return models.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        MapSetModel model;
        for (Object obj : collection) {
            if (obj instanceof MapSetModel) {
                model = (MapSetModel) obj;
                // Ids are dropped for each model in the argument first; the list removal then
                // decides the return value.
                modelsById.remove(model.getId());
            }
        }
        return models.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean changed = models.retainAll(collection);
        if (changed) {
            // keep the id index in step with the list
            modelsById.values().retainAll(models);
        }
        return changed;
    }

    @Override
    public int size() {
        return models.size();
    }

    public List<E> subList(int start, int end) {
        return models.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return models.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(T[] ts) {
        return models.toArray(ts);
    }

    @Override
    public boolean add(E data) {
        // Identity is by id only: an element whose id is already present is rejected with false
        // and the stored one is kept; a null element throws NullPointerException at getId.
        if (modelsById.containsKey(data.getId())) {
            return false;
        }
        models.add(data);
        modelsById.put(data.getId(), data);
        return true;
    }

    @Deprecated
    public E getAt(int index) {
        return models.get(index);
    }

    public ArrayList<E> toList() {
        return new ArrayList<>(models);
    }
}
