/*
 * Subclass of r with only a private constructor, so it cannot be instantiated.
 */
package h.y2;

public final class n_2 extends r {

    private n_2() {
    }
}
