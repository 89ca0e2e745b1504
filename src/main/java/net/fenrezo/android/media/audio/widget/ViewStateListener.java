/*
 * Callback pair reporting when a view becomes activated or deactivated.
 */
package net.fenrezo.android.media.audio.widget;

import android.view.View;

public interface ViewStateListener {

    void onViewActivated(View view);

    void onViewDeactivated(View view);
}
