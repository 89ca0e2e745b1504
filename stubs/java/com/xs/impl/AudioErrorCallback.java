// Stand-in for the speech-evaluation SDK's com.xs.impl.AudioErrorCallback.
package com.xs.impl;

public interface AudioErrorCallback {
    void onAudioError(int errorCode);
}
