/*
 * Static helpers for arrays, lists and collections: membership tests, copying, comparing and
 * joining string lists, and index reads with a fallback. Emptiness checks go through
 * CollectionUtil2.isEmpty, and list elements are compared with CollectionUtil2.isEqual.
 */
package net.fenrezo.android.common.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtil {

    public static <T> boolean containsItem( T[] array, T item ) {
        for (T t : array) {
            // The == test lets a null item match a null element before equals is tried.
            if (t == item || (t != null && t.equals(item))) {
                return true;
            }
        }
        return false;
    }


    public static ArrayList<String> copyToList( Collection<String> collection ) {
        // An empty collection yields null, not an empty list.
        if (CollectionUtil2.isEmpty(collection)) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(collection.size());
        list.addAll(collection);
        return list;
    }

    public static boolean containsInt( int[] array, int item ) {
        for (int t : array) {
            if (t == item) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEqualList( List<String> listA, List<String> listB ) {
        // Returns false when either list is empty, even when both are.
        if (CollectionUtil2.isEmpty(listA) || CollectionUtil2.isEmpty(listB)) {
            return false;
        }
        if (listA.size() != listB.size()) {
            return false;
        }
        for (int i = 0; i < listA.size(); i++) {
            if (!CollectionUtil2.isEqual(listA.get(i), listB.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static String getFirstOrEmpty( List<String> stringList, String defValue ) {
        return getAtOrDefault(stringList, 0, "");
    }

    public static String joinList( List<String> list, String prefix ) {
        if (CollectionUtil2.isEmpty(list)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String s : list) {
            // Each string is preceded by the prefix, and the first prefix is cut off afterwards.
            // With [a, b] and the prefix ", ", this builds ", a, b" and returns "a, b".
            builder.append(prefix);
            builder.append(s);
        }
        // Returns null only when the prefix and every string are empty.
        if (builder.length() == 0) {
            return null;
        }
        return builder.substring(prefix.length());
    }

    public static <T> String join( Collection<T> items ) {
        return join(items, ",");
    }

    public static <T> String join( Collection<T> items, String delimiter ) {
        if (CollectionUtil2.isEmpty(items)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        int index = 0;

        for (T item : items) {
            // The delimiter goes before every item except the first; items go through
            // StringBuilder.append(Object), so a null item adds the text null.
            if (index != 0) {
                stringBuilder.append(delimiter);
            }
            stringBuilder.append(item);
            index++;
        }
        return stringBuilder.toString();
    }

    public static String getFirst( List<String> stringList ) {
        return getFirstOrEmpty(stringList, "");
    }

    public static String getAt( List<String> stringList, int index ) {
        return getAtOrDefault(stringList, index, "");
    }

    public static String getAtOrDefault( List<String> stringList, int index, String defValue ) {
        // An index past the end returns defValue instead of throwing.
        if (CollectionUtil2.isEmpty(stringList) || index >= stringList.size()) {
            return defValue;
        } else {
            return stringList.get(index);
        }
    }

}
