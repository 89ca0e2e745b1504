/*
 * Each method hands its arguments unchanged to the CollectionUtil2 method of the same name and
 * returns that answer, so what null, empty or unequal input gives is decided there.
 */
package net.fenrezo.android.common.tools;

import java.util.Collection;

/** The checks of CollectionUtil2, under the names some callers use. */
public class FileChecker {

    public static boolean isTrue(String flag) {
        return CollectionUtil2.isTrue(flag);
    }

    public static boolean isTrue(int flag) {
        return CollectionUtil2.isTrue(flag);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtil2.isEmpty(collection);
    }

    public static <T> boolean isEmpty(T[] array) {
        return CollectionUtil2.isEmpty(array);
    }

    public static boolean isEqual(String first, String second) {
        return CollectionUtil2.isEqual(first, second);
    }
}
