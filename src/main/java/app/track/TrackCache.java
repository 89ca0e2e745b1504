/*
 * Process-wide map of pending tracking values stored as strings under event ids, each with a fixed
 * prefix added by key(). put and remove do nothing for education users, while clear always empties
 * the map. TrackReporter removes a value when it reports the matching event, so each stored value
 * feeds one report.
 */
package app.track;

import java.util.HashMap;

public class TrackCache {
    public static final String EVENT_KEY_1 = "";
    public static final String EVENT_KEY_2 = "";
    public static final String EVENT_KEY_3 = "";
    public static final String EVENT_KEY_4 = "";
    public static final String EVENT_KEY_5 = "";
    public static final String EVENT_KEY_6 = "";
    public static final String EVENT_KEY_7 = "";
    public static final String EVENT_KEY_8 = "";
    public static final String EVENT_KEY_9 = "";

    private HashMap<String, String> values;

    public TrackCache() {
        values = new HashMap<>();
    }

    private static TrackCache INSTANCE = new TrackCache();

    public static TrackCache getInstance() {
        return INSTANCE;
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    private static String key(String key) {
        return "BJ_DOT_" + key;
    }

    public void put(String key, String value) {
        if (TrackReporter.isEducationUser()) {
            return;
        }

        // Example: put("k", 5) stores "5" under BJ_DOT_k, and remove("k") then returns "5".
        values.put(key(key), String.valueOf(value));
    }

    public String remove(String key) {
        if (TrackReporter.isEducationUser()) {
            return null;
        }

        return values.remove(key(key));
    }

    public void clear() {
        values.clear();
    }
}
