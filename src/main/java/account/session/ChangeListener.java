/*
 * Callback for change events; EVENT_CHANGED is its one declared code.
 */
package account.session;

public interface ChangeListener {
    int EVENT_CHANGED =1;
    void onChanged(int eventType, Object args);
}
