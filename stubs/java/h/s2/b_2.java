// Stand-in for a part class of Kotlin's kotlin.comparisons facade: hands on to kotlin.comparisons.ComparisonsKt.
package h.s2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public class b_2 {

    b_2() {
    }

    public static <T extends Comparable<?>> int a(T a, T b) {
        return ComparisonsKt.compareValues(a, b);
    }

    public static <T extends Comparable<? super T>> Comparator<T> d() {
        return ComparisonsKt.naturalOrder();
    }
}
