// Stand-in for playerbase's receiver.StateGetter under its shipped short name i.n.
package com.kk.taurus.playerbase.i;

public interface n_2 {
    int getState();

    /** isBuffering */
    boolean a();
}
