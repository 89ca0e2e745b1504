package app.ui.base;

/**
 * Declares a single callback, onDisplayed(), with no arguments and no result.
 */
public interface Refreshable {
    void onDisplayed();
}
