package net.fenrezo.android.media.play2.util;

import android.os.Bundle;

/**
 * Callbacks for one playback: start, each numbered event with its extras, then stop.
 */
public interface PlayEventListener {
    void onPlayStarted();

    void onPlayEvent(int eventCode, Bundle bundle);

    void onPlayStopped();
}
