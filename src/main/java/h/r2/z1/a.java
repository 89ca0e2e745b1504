/*
 * Non-instantiable holder of eight static methods, each passing its arguments unchanged to the
 * same-named static method of c_2 and returning that result.
 */
package h.r2.z1;

import kotlin.ExperimentalUnsignedTypes;
import kotlin.SinceKotlin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class a extends c_2 {

    private a() {
    }

    /**
     * SinceKotlin(1.4) and ExperimentalUnsignedTypes on every method require Kotlin callers to
     * target API 1.4 or later and to opt in to experimental unsigned types.
     */
    @SinceKotlin(version = "1.4")
    @ExperimentalUnsignedTypes
    public static boolean a(@Nullable byte[] a, @Nullable byte[] b) {
        return c_2.a(a, b);
    }

    @SinceKotlin(version = "1.4")
    @ExperimentalUnsignedTypes
    public static boolean a(@Nullable int[] a, @Nullable int[] b) {
        return c_2.a(a, b);
    }

    @SinceKotlin(version = "1.4")
    @ExperimentalUnsignedTypes
    public static boolean a(@Nullable long[] a, @Nullable long[] b) {
        return c_2.a(a, b);
    }

    @SinceKotlin(version = "1.4")
    @ExperimentalUnsignedTypes
    public static boolean a(@Nullable short[] a, @Nullable short[] b) {
        return c_2.a(a, b);
    }

    /**
     * Arrays may be null, yet the String result is declared non-null, so any null handling lies in
     * the l and m methods of c_2.
     */
    @SinceKotlin(version = "1.4")
    @ExperimentalUnsignedTypes
    @NotNull
    public static String l(@Nullable byte[] array) {
        return c_2.l(array);
    }

    @SinceKotlin(version = "1.4")
    @ExperimentalUnsignedTypes
    @NotNull
    public static String l(@Nullable short[] array) {
        return c_2.l(array);
    }

    @SinceKotlin(version = "1.4")
    @ExperimentalUnsignedTypes
    @NotNull
    public static String m(@Nullable int[] array) {
        return c_2.m(array);
    }

    @SinceKotlin(version = "1.4")
    @ExperimentalUnsignedTypes
    @NotNull
    public static String m(@Nullable long[] array) {
        return c_2.m(array);
    }
}
