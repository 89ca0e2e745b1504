/*
 * Null-tolerant equality and a combined hash code for any number of values.
 */
package net.fenrezo.android.common.tools;

/**
 * 处理对象相关逻辑
 */
public class ObjectUtils {
    /**
     * 比较两个对象是否相等
     */
    public static boolean equal(Object actual, Object expected) {
        return actual == expected
                || (actual != null && actual.equals(expected));
    }

    /**
     * 根据参数计算hashCode
     */
    public static int hash(Object... objects) {
        if (objects == null) return 0;

        int result = 1;
        for (Object o : objects) {
            // For example, hash("a", null) gives (1 * 31 + 97) * 31 + 0 = 3968.
            result = result * 31 + (o == null ? 0 : o.hashCode());
        }
        return result;
    }
}
