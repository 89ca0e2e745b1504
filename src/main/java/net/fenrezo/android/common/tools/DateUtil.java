/*
 * Calendar helpers working in the device's default time zone: day bounds, month arithmetic, and
 * dates as comparable yyyyMMdd integers.
 */
package net.fenrezo.android.common.tools;

import java.util.Calendar;

public class DateUtil {

    public static long startOfDay( long timeStamp ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        // Zeroing every time field gives midnight at the start of the same local day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long endOfDay( long timeStamp ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        // The last millisecond of the day, so a check against a whole day can be inclusive.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public static long addMonths( long timeStamp, int month ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        // Calendar.add clamps the day, so day 31 moved into a 30-day month becomes day 30.
        calendar.add(Calendar.MONTH, month);
        return calendar.getTimeInMillis();
    }

    public static int toDateNumber( int year, int month, int day ) {
        // The month is used 1-based as given, unlike Calendar.MONTH. Month 3 and day 5 become the
        // digits 0305 after the four-digit year, so larger numbers are later dates.
        return FileSizes.parseInt(String.format("%04d%02d%02d", year, month, day));
    }

    public static boolean isInRange( int currentDate, int startDate, int endDate ) {
        // Both ends are inclusive.
        return currentDate >= startDate && currentDate <= endDate;
    }
}
