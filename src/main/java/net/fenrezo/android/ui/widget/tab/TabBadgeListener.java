/*
 * Callback that receives a tab's badge number when the number changes.
 */
package net.fenrezo.android.ui.widget.tab;

public interface TabBadgeListener {
    void onBadgeNumberChanged(int badgeNumber);
}
