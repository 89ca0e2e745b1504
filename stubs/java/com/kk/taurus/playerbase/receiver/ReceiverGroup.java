// Stand-in for playerbase's receiver.ReceiverGroup (not served): receivers by key, in the order added.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReceiverGroup implements IReceiverGroup {
    private final Map<String, IReceiver> receivers = new LinkedHashMap<>();
    private final GroupValue groupValue;
    private OnReceiverGroupChangeListener listener;

    public ReceiverGroup(GroupValue groupValue) {
        this.groupValue = groupValue == null ? new GroupValue() : groupValue;
    }

    @Override
    public GroupValue getGroupValue() {
        return groupValue;
    }

    @Override
    public void addReceiver(String key, IReceiver receiver) {
        removeReceiver(key);
        // Adding neither binds the receiver nor calls its onReceiverBind, and removing does not
        // call onReceiverUnBind; PlayerBase's ReceiverGroup does both, while here only the change
        // listener hears of it.
        receivers.put(key, receiver);
        if (listener != null) {
            listener.onReceiverAdded(receiver);
        }
    }

    @Override
    public void removeReceiver(String key) {
        IReceiver removed = receivers.remove(key);
        if (removed != null && listener != null) {
            listener.onReceiverRemoved(removed);
        }
    }

    @Override
    public void clearReceivers() {
        for (String key : new ArrayList<>(receivers.keySet())) {
            removeReceiver(key);
        }
    }

    @Override
    public Collection<IReceiver> getReceivers() {
        return new ArrayList<>(receivers.values());
    }

    @Override
    public void setOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener) {
        this.listener = listener;
    }
}
