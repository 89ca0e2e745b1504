/*
 * Holds at most capacity items in arrival order; peek() and removeHead() work on the oldest item
 * at index 0. Each method locks the synchronized list itself, so each check and the change that
 * follows it happen as one step across threads.
 */
package app.ui.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoundedQueue<T> {
    private List<T> items;
    private int capacity;

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
        items = Collections.synchronizedList(new ArrayList<T>(this.capacity));
    }

    public void add(T data) {
        synchronized (items) {
            if (items.size() >= capacity) {
                // When full, the last item is dropped before appending: with capacity 3 and
                // [a,b,c], add(d) gives [a,b,d].
                items.remove(capacity - 1);
            }
            items.add(data);
        }
    }

    public T peek() {
        synchronized (items) {
            return items.size() > 0 ? items.get(0) : null;
        }
    }

    public void removeHead() {
        synchronized (items) {
            if (items.size() > 0) {
                items.remove(0);
            }
        }
    }

    public int size() {
        synchronized (items) {
            return items.size();
        }
    }

    public void clear() {
        synchronized (items) {
            items.clear();
        }
    }
}
