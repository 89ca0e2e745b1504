package net.fenrezo.android.media.play2.util;

import android.os.Bundle;

/**
 * Callbacks for one playback: the switch-screen button, each numbered event with its extras, and the
 * back button.
 */
public interface PlayEventListener {
    void onSwitchScreenClicked();

    void onPlayEvent(int eventCode, Bundle bundle);

    void onBackClicked();
}
