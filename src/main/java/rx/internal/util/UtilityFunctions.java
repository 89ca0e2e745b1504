/*
 * Static helpers returning shared predicates that always answer true or false, plus an identity
 * function.
 */
package rx.internal.util;

import rx.functions.Func1;

public final class UtilityFunctions {
    /**
     * Throws so the class cannot be instantiated, even reflectively.
     */
    private UtilityFunctions() {

        throw new IllegalStateException("No instances!");
    }

    public static <T> Func1<? super T, Boolean> alwaysFalse() {
        return AlwaysFalse.INSTANCE;
    }

    public static <T> Func1<? super T, Boolean> alwaysTrue() {
        return AlwaysTrue.INSTANCE;
    }

    /**
     * Single enum instances typed on Object serve every T through the wildcard return type.
     */
    enum AlwaysTrue implements Func1<Object, Boolean> {
        INSTANCE;

        @Override
        public Boolean call(Object t) {
            return true;
        }
    }

    enum AlwaysFalse implements Func1<Object, Boolean> {
        INSTANCE;

        @Override
        public Boolean call(Object t) {
            return false;
        }
    }

    /**
     * Each call creates a new function returning its argument unchanged.
     */
    public static <T> Func1<T, T> identity() {
        return new Func1<T, T>() {
            @Override
            public T call(T o) {
                return o;
            }
        };
    }
}
