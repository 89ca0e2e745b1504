/*
 * Non-instantiable class whose two static methods forward to b_2, not to its superclass d_2, and
 * return b_2's results unchanged.
 */
package h.s2;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class a extends d_2 {

    private a() {
    }

    public static <T extends Comparable<?>> int a(@Nullable T a, @Nullable T b) {
        return b_2.a(a, b);
    }

    @NotNull
    public static <T extends Comparable<? super T>> Comparator<T> d() {
        return b_2.d();
    }
}
