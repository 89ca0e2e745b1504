// Stand-in for playerbase's player.OnTimerUpdateListener (not served).
package com.kk.taurus.playerbase.player;

public interface OnTimerUpdateListener {
    void onTimerUpdate(int curr, int duration, int bufferPercentage);
}
