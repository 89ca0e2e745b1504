package h.s2;

import java.util.Comparator;

public final class a extends d_2 {

    private a() {
    }

    /**
     * Passes both arguments unchanged to b_2.a.
     */
    public static <T extends Comparable<?>> int a(@l.c.a.e_2 T a, @l.c.a.e_2 T b) {
        return b_2.a(a, b);
    }

    @l.c.a.d_2
    public static <T extends Comparable<? super T>> Comparator<T> d() {
        return b_2.d();
    }
}
