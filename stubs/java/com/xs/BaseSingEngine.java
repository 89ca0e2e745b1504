// Stand-in for the speech-evaluation SDK's com.xs.BaseSingEngine: a recording and scoring engine, not in this build.
package com.xs;

import android.content.Context;

import com.xs.impl.OnRealTimeResultListener;

import java.io.File;

public abstract class BaseSingEngine {
    protected OnRealTimeResultListener listener;

    public static String getWavDefaultPath(Context context) {
        return new File(context.getFilesDir(), "record.wav").getAbsolutePath();
    }

    public void setListener(OnRealTimeResultListener listener) {
        this.listener = listener;
    }

    /** Nothing was recorded, so there is nothing to play back. */
    public void playback() {
        if (listener != null) {
            listener.onPlayCompeleted();
        }
    }

    public void stopPlayBack() {
    }

    public void stop() {
    }

    public void cancelQuiet() {
    }

    public void delete() {
    }

    /** Nothing is recorded here. */
    public String getWavPath() {
        return null;
    }
}
