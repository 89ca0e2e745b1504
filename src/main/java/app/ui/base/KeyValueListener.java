/*
 * Callback interface that reports a changed value together with its key.
 */
package app.ui.base;

public interface KeyValueListener {
    void onValueChanged(String key,Object value);
}
