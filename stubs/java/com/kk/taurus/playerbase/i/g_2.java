// Stand-in for playerbase's receiver.GroupValue under its shipped short name i.g: values shared by a group's receivers, with update listeners per key.
package com.kk.taurus.playerbase.i;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g_2 {
    private final Map<String, Object> values = new HashMap<>();
    private final List<l_2.a> listeners = new ArrayList<>();

    /** registerOnGroupValueUpdateListener */
    public void a(l_2.a listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** unregisterOnGroupValueUpdateListener */
    public void b(l_2.a listener) {
        listeners.remove(listener);
    }

    /** putObject */
    public void a(String key, Object value) {
        values.put(key, value);
        for (l_2.a listener : new ArrayList<>(listeners)) {
            if (Arrays.asList(listener.a()).contains(key)) {
                listener.a(key, value);
            }
        }
    }

    public void putString(String key, String value) {
        a(key, value);
    }

    public void putBoolean(String key, boolean value) {
        a(key, value);
    }

    /** get */
    public Object a(String key) {
        return values.get(key);
    }

    /** getBoolean, false when unset */
    public boolean b(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
