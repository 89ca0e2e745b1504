package h.r2.z1;

import h.e1;
import h.r;

/**
 * Holds only static forwarders. Each method passes both arguments unchanged to the same-named
 * method on c_2.
 */
public final class a extends c_2 {

    /**
     * This constructor is private, so the class cannot be instantiated.
     */
    private a() {
    }

    /**
     * These overloads differ only in element type, so the static array type picks the overload.
     */
    @e1(version = "1.4")
    @r
    public static boolean a(@l.c.a.e_2 byte[] a, @l.c.a.e_2 byte[] b) {
        return c_2.a(a, b);
    }

    @e1(version = "1.4")
    @r
    public static boolean a(@l.c.a.e_2 int[] a, @l.c.a.e_2 int[] b) {
        return c_2.a(a, b);
    }

    @e1(version = "1.4")
    @r
    public static boolean a(@l.c.a.e_2 long[] a, @l.c.a.e_2 long[] b) {
        return c_2.a(a, b);
    }

    @e1(version = "1.4")
    @r
    public static boolean a(@l.c.a.e_2 short[] a, @l.c.a.e_2 short[] b) {
        return c_2.a(a, b);
    }

    @e1(version = "1.4")
    @r
    @l.c.a.d_2
    public static String l(@l.c.a.e_2 byte[] array) {
        return c_2.l(array);
    }

    @e1(version = "1.4")
    @r
    @l.c.a.d_2
    public static String l(@l.c.a.e_2 short[] array) {
        return c_2.l(array);
    }

    @e1(version = "1.4")
    @r
    @l.c.a.d_2
    public static String m(@l.c.a.e_2 int[] array) {
        return c_2.m(array);
    }

    @e1(version = "1.4")
    @r
    @l.c.a.d_2
    public static String m(@l.c.a.e_2 long[] array) {
        return c_2.m(array);
    }
}
