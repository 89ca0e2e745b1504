// Stand-in for playerbase's player.OnTimerUpdateListener under its shipped short name player.d.
package com.kk.taurus.playerbase.player;

public interface d_2 {
    void a(int curr, int duration, int bufferPercentage);
}
