/*
 * Callback taking a checked flag and an id, returning a boolean.
 */
package i.a.a.a.registry.callback;

public interface Checker {
    boolean check(boolean checked, String id);
}
