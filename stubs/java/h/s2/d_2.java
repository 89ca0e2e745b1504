// Stand-in for a part class of Kotlin's kotlin.comparisons facade (no members of its own are called).
package h.s2;

public class d_2 extends b_2 {

    d_2() {
    }
}
