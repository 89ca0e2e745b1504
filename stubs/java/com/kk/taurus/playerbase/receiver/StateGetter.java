// Stand-in for playerbase's receiver.StateGetter (not served).
package com.kk.taurus.playerbase.receiver;

public interface StateGetter {
    int getState();

    boolean isBuffering();
}
