/*
 * Keeps a list of distinct, non-null, non-empty items capped at maxSize, inserting new items at
 * startIndex or at the end and evicting one item when full; it also converts to and from JSON.
 * startIndex marks a slot in front of which items are left untouched by front insertion, and
 * toJson(true) skips them. Only add() enforces the cap and uniqueness; the list constructor,
 * addAll and setMaxSize keep whatever items they are given.
 */
package app.ui.base;

import android.text.TextUtils;

import app.util.JsonUtils;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class BoundedList<T> {
    private LinkedList<T> items;
    private boolean addToEnd;
    private int startIndex = 0;
    private int maxSize = Integer.MAX_VALUE;

    public BoundedList() {
        items = new LinkedList<T>();
    }

    public BoundedList(List<T> list) {
        items = new LinkedList<>(list);
    }

    public BoundedList(int maxSize) {
        this.maxSize = maxSize;
        items = new LinkedList<>();
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setAddToEnd(boolean addToEnd) {
        this.addToEnd = addToEnd;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public String toJson(boolean fromStartIndex) {
        String json;
        // With startIndex 2 and [a,b,c,d], toJson(true) serializes [c,d]; a startIndex at or past
        // the size gives an empty JSON list.
        if (!fromStartIndex || startIndex == 0) {
            json = JsonUtils.toJson(items);
        } else {
            LinkedList<T> linkedList = new LinkedList<T>();
            for (int i = startIndex; i < items.size(); i++) {
                linkedList.add(items.get(i));
            }
            json = JsonUtils.toJson(linkedList);
        }
        return json;
    }

    public void addAll(int index, List<T> datas) {
        items.addAll(index, datas);
    }

    public boolean add(T data) {
        if (data == null) {
            return false;
        }

        if ((data instanceof String) && TextUtils.isEmpty((String) data)) {
            return false;
        }

        // Duplicates are found with equals(), so element types need a meaningful equals() for this
        // check to reject them.
        if (items.contains(data)) {
            return false;
        }

        // Fullness is checked before inserting, so the list briefly holds maxSize + 1 items and
        // then drops back to maxSize.
        boolean isFull = items.size() >= maxSize;

        // With maxSize 3, startIndex 0 and [a,b,c], adding d gives [b,c,d] with addToEnd and
        // [d,a,b] without it.
        if (addToEnd) {
            items.addLast(data);
            if (isFull) {
                items.remove(startIndex);
            }
        } else {
            items.add(startIndex, data);
            if (isFull) {
                items.removeLast();
            }
        }

        return true;
    }

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    public static <T> BoundedList<T> fromJson(String json, Class<T> clz) {
        List<T> list = JsonUtils.fromJsonList(json, clz);
        // When JsonUtils yields no items, an empty list with default settings is returned, so
        // callers never receive null.
        if (CollectionUtil2.isEmpty(list)) {
            return new BoundedList<T>();
        }
        return new BoundedList<T>(list);
    }
}
