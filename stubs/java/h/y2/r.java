// Stand-in for a part class of Kotlin's kotlin.ranges facade (no members of it are called).
package h.y2;

public class r {

    r() {
    }
}
