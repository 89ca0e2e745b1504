// Stand-in for playerbase's receiver.IReceiverGroup under its shipped short name i.l.
package com.kk.taurus.playerbase.i;

import java.util.Collection;

public interface l_2 {
    /** OnGroupValueUpdateListener: a() names the keys, a(key, value) gets their updates. */
    interface a {
        String[] a();

        void a(String key, Object value);
    }

    /** Told when receivers join or leave the group. */
    interface OnReceiverGroupChangeListener {
        void onReceiverAdded(k_2 receiver);

        void onReceiverRemoved(k_2 receiver);
    }

    /** getGroupValue */
    g_2 a();

    /** addReceiver */
    void a(String key, k_2 receiver);

    /** removeReceiver */
    void a(String key);

    /** clearReceivers */
    void b();

    Collection<k_2> getReceivers();

    void setOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener);
}
