// Stand-in for playerbase's receiver.ReceiverGroup under its shipped short name i.o: receivers by key, in the order added.
package com.kk.taurus.playerbase.i;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class o implements l_2 {
    private final Map<String, k_2> receivers = new LinkedHashMap<>();
    private final g_2 groupValue;
    private OnReceiverGroupChangeListener listener;

    public o(g_2 groupValue) {
        this.groupValue = groupValue == null ? new g_2() : groupValue;
    }

    @Override
    public g_2 a() {
        return groupValue;
    }

    @Override
    public void a(String key, k_2 receiver) {
        a(key);
        receivers.put(key, receiver);
        if (listener != null) {
            listener.onReceiverAdded(receiver);
        }
    }

    @Override
    public void a(String key) {
        k_2 removed = receivers.remove(key);
        if (removed != null && listener != null) {
            listener.onReceiverRemoved(removed);
        }
    }

    @Override
    public void b() {
        for (String key : new ArrayList<>(receivers.keySet())) {
            a(key);
        }
    }

    @Override
    public Collection<k_2> getReceivers() {
        return new ArrayList<>(receivers.values());
    }

    @Override
    public void setOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener) {
        this.listener = listener;
    }
}
