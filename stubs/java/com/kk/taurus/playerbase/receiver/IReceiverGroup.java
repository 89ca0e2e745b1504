// Stand-in for playerbase's receiver.IReceiverGroup (not served).
package com.kk.taurus.playerbase.receiver;

import java.util.Collection;

public interface IReceiverGroup {
    /** filterKeys() names the keys, onValueUpdate(key, value) gets their updates. */
    interface OnGroupValueUpdateListener {
        String[] filterKeys();

        void onValueUpdate(String key, Object value);
    }

    /** Told when receivers join or leave the group. */
    interface OnReceiverGroupChangeListener {
        void onReceiverAdded(IReceiver receiver);

        void onReceiverRemoved(IReceiver receiver);
    }

    GroupValue getGroupValue();

    void addReceiver(String key, IReceiver receiver);

    void removeReceiver(String key);

    void clearReceivers();

    Collection<IReceiver> getReceivers();

    void setOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener);
}
