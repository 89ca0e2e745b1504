// Stand-in for a part class of Kotlin's kotlin.collections.unsigned facade: content checks of the arrays behind UByteArray, UShortArray, UIntArray and ULongArray.
package h.r2.z1;

import java.util.Arrays;
import java.util.StringJoiner;

public class c_2 {

    c_2() {
    }

    public static boolean a(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean a(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean a(long[] a, long[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean a(short[] a, short[] b) {
        return Arrays.equals(a, b);
    }

    public static String l(byte[] array) {
        if (array == null) return "null";
        StringJoiner s = new StringJoiner(", ", "[", "]");
        for (byte v : array) s.add(String.valueOf(Byte.toUnsignedInt(v)));
        return s.toString();
    }

    public static String l(short[] array) {
        if (array == null) return "null";
        StringJoiner s = new StringJoiner(", ", "[", "]");
        for (short v : array) s.add(String.valueOf(Short.toUnsignedInt(v)));
        return s.toString();
    }

    public static String m(int[] array) {
        if (array == null) return "null";
        StringJoiner s = new StringJoiner(", ", "[", "]");
        for (int v : array) s.add(Integer.toUnsignedString(v));
        return s.toString();
    }

    public static String m(long[] array) {
        if (array == null) return "null";
        StringJoiner s = new StringJoiner(", ", "[", "]");
        for (long v : array) s.add(Long.toUnsignedString(v));
        return s.toString();
    }
}
