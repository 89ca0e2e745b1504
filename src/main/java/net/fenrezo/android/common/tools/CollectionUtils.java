/*
 * Helpers over lists, arrays, SparseArray and HashMap: in-place filtering, matching, mapping,
 * index lookup, joining, and conversions between sparse arrays and hash maps. A null or empty
 * source gives a neutral result (no change, false, -1, 0, an empty collection or null), and
 * several methods leave the emptiness test to CollectionUtil2.isEmpty. The callback interfaces at
 * the end are the function types these methods accept.
 */
package net.fenrezo.android.common.tools;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class CollectionUtils {
    private CollectionUtils() {

    }

    /**
     * Removes every element the filter rejects in place, through the list iterator, so the list
     * must support removal; for example [1, 2, 3] with "is odd" leaves [1, 3].
     */
    public static <E> void retainIf(List<E> source, @NonNull Filter<E> filter) {
        if (source == null || source.isEmpty()) {
            return;
        }
        ListIterator<E> it = source.listIterator();
        while (it.hasNext()) {
            if (!filter.matches(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * @param predicate 与 retainIf 的逻辑相反
     */
    public static <E> void removeIf(List<E> source, @NonNull Predicate<E> predicate) {
        if (source == null || source.isEmpty()) {
            return;
        }
        // Removes the elements the predicate accepts, so [1, 2, 3] with "is odd" leaves [2].
        ListIterator<E> it = source.listIterator();
        while (it.hasNext()) {
            if (predicate.test(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * Stops at the first element the predicate accepts.
     */
    public static <E> boolean anyMatch(List<E> source, @NonNull Predicate<E> predicate) {
        if (source == null || source.isEmpty()) {
            return false;
        }
        for (E item : source) {
            if (predicate.test(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param <S>    源类型
     * @param <T>    目标类型
     */
    public static <S, T> List<T> map(List<S> source, @NonNull Mapper<S, T> mapper) {
        // An empty source yields Collections.emptyList(), which cannot be modified; otherwise a
        // new ArrayList holds the mapped values in source order.
        if (CollectionUtil2.isEmpty(source)) {
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<>(source.size());
        for (S s : source) {
            result.add(mapper.map(s));
        }
        return result;
    }

    /**
     * Passes each entry's position, key and value; keys can have gaps, so position and key differ,
     * e.g. keys 3 and 7 arrive as (0, 3, …) and (1, 7, …).
     */
    public static <E> void forEachEntry(SparseArray<E> sparseArray, IndexedConsumer<E> consumer) {
        if (consumer == null || sparseArray == null || sparseArray.size() <= 0) {
            return;
        }
        for (int i = 0, length = sparseArray.size(); i < length; i++) {
            consumer.accept(i, sparseArray.keyAt(i), sparseArray.valueAt(i));
        }
    }

    /**
     * A null item is matched by identity against null slots, any other item through its equals;
     * the first match wins, and -1 means none.
     */
    public static <E> int indexOf(E[] array, E item) {
        if (array != null && array.length > 0) {
            int i = 0;
            if (item == null) {
                for (int length = array.length; i < length; i++) {
                    if (array[i] == null) {
                        return i;
                    }
                }
            } else {
                for (int length = array.length; i < length; i++) {
                    if (item.equals(array[i])) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public static int size(@Nullable List list) {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Each name is written after a separator and the leading one is dropped at the end: ["a", "b"]
     * builds ",a,b" and returns "a,b". An empty iterable gives null rather than an empty string.
     */
    public static String join(Iterable<String> list, char separator) {
        if (CollectionUtil2.isEmpty(list)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String name : list) {
            sb.append(separator).append(name);
        }
        if (sb.length() > 0) {
            return sb.substring(1);
        }
        return null;
    }

    public static String join(Iterable<String> list) {
        return join(list, ',');
    }

    //index可能不连续
    public static <T> HashMap<Integer, T> toHashMap(SparseArray<T> input) {
        HashMap<Integer, T> result = new HashMap<>();
        if (CollectionUtil2.isEmpty(input)) {
            return result;
        }

        // Walks positions and reads keyAt, so keys with gaps are copied as they are.
        for (int i = 0; i < input.size(); i++) {
            int key = input.keyAt(i);
            T item = input.valueAt(i);
            result.put(key, item);
        }
        return result;
    }

    public static <T> SparseArray<T> toSparseArray(HashMap<Integer, T> input) {
        SparseArray<T> result = new SparseArray<>();
        if (CollectionUtil2.isEmpty(input)) {
            return result;
        }
        for (HashMap.Entry<Integer, T> entry : input.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public static SparseBooleanArray toSparseBooleanArray(HashMap<Integer, Boolean> input) {
        SparseBooleanArray result = new SparseBooleanArray();
        if (CollectionUtil2.isEmpty(input)) {
            return result;
        }
        for (HashMap.Entry<Integer, Boolean> entry : input.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public static <T> T getOrDefault(List<T> list, int index, T defaultValue) {
        if (CollectionUtil2.isEmpty(list)) {
            return defaultValue;
        }
        // A negative or too-large index returns defaultValue instead of throwing.
        if (index < 0 || index >= list.size()) {
            return defaultValue;
        }
        return list.get(index);
    }

    /**
     * True only for 0 <= index < size of a non-empty list.
     */
    public static boolean hasIndex(@Nullable List list, int index) {
        if (index < 0) {
            return false;
        }
        return !CollectionUtil2.isEmpty(list) && index < list.size();
    }

    public interface IndexedConsumer<E> {
        void accept(int index, int key, E value);
    }

    public interface Filter<E> {
        boolean matches(E element);
    }

    public interface Predicate<E> {
        boolean test(E element);
    }

    public interface Mapper<S, T> {
        T map(S source);
    }

}
