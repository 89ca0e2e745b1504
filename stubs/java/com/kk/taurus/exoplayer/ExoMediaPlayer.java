// Stand-in for playerbase's ExoPlayer plugin (com.kk.taurus.exoplayer.ExoMediaPlayer): no decoder is registered, the player stand-in plays nothing.
package com.kk.taurus.exoplayer;

import android.content.Context;

public class ExoMediaPlayer {
    private ExoMediaPlayer() {
    }

    public static void init(Context context) {
    }
}
