// Stand-in for playerbase's utils.TimeUtil (not served).
package com.kk.taurus.playerbase.utils;

import java.util.Locale;

public final class TimeUtil {
    private static final String MINUTES = "%02d:%02d";
    private static final String HOURS = "%02d:%02d:%02d";

    private TimeUtil() {
    }

    /** The time format that fits the given duration in ms. */
    public static String getFormat(int maxTimeMs) {
        return maxTimeMs >= 3600 * 1000 ? HOURS : MINUTES;
    }

    /** The time in ms written in the given format. */
    public static String getTime(String format, int timeMs) {
        int seconds = Math.max(0, timeMs / 1000);
        if (HOURS.equals(format)) {
            return String.format(Locale.US, HOURS, seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, MINUTES, seconds / 60, seconds % 60);
    }
}
