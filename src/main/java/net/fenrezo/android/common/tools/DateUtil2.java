package net.fenrezo.android.common.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times the screens show. Timestamps and durations are in milliseconds. */
public class DateUtil2 {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static String format(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp));
    }

    /** A running clock: 65000 ms gives "01:05". */
    public static String formatTime(int millis) {
        return TimeFormatter.formatMsFromMillis(millis);
    }

    /** A moment to the minute: "2024-03-05 14:07". */
    public static String formatTime(long timestamp) {
        return format(timestamp, TIME_PATTERN);
    }

    public static String formatDate(long timestamp) {
        return format(timestamp, DATE_PATTERN);
    }

    public static String formatDateTime(long timestamp) {
        return format(timestamp, DATE_TIME_PATTERN);
    }

    /** Time spent: 351000 ms gives "05分51秒", over an hour "01时02分03秒". */
    public static String formatDuration(int millis) {
        return TimeFormatter.formatHmsCn(millis);
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
