package h.v2.m;

import h.b3.v.l_2;
import h.b3.v.p;
import h.e1;
import h.j2;

public final class b_2 extends d_2 {

    private b_2() {
    }

    /**
     * Passes its arguments unchanged to c_2.
     */
    @e1(version = "1.3")
    @l.c.a.d_2
    public static <T> h.v2.d_2<j2> a(@l.c.a.d_2 l_2<? super h.v2.d_2<? super T>, ? extends Object> block, @l.c.a.d_2 h.v2.d_2<? super T> completion) {
        return c_2.a(block, completion);
    }

    @e1(version = "1.3")
    @l.c.a.d_2
    public static <R, T> h.v2.d_2<j2> a(@l.c.a.d_2 p<? super R, ? super h.v2.d_2<? super T>, ? extends Object> block, R receiver, @l.c.a.d_2 h.v2.d_2<? super T> completion) {
        return c_2.a(block, receiver, completion);
    }

    @e1(version = "1.3")
    @l.c.a.d_2
    public static <T> h.v2.d_2<T> a(@l.c.a.d_2 h.v2.d_2<? super T> continuation) {
        return c_2.a(continuation);
    }

    /**
     * This is qualified with d_2 because a bare a() here would resolve to this method and recurse
     * without end.
     */
    @l.c.a.d_2
    public static Object a() {
        return d_2.a();
    }
}
