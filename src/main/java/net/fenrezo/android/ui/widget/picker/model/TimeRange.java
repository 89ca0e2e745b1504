package net.fenrezo.android.ui.widget.picker.model;

import java.util.Calendar;

/**
 * Limits of a date picker and the year and month chosen in it. Months run 1 to 12. The month
 * limits apply in the first and last year only, the day limits in the first and last month only.
 */
public class TimeRange {

    private int minYear = 1900;
    private int maxYear = 2100;
    private int minMonth = 1;
    private int maxMonth = 12;
    private int minDay = 1;
    private int maxDay = 31;
    private int year = minYear;
    private int month = 1;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMinYear() {
        return minYear;
    }

    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public int getMaxYear() {
        return maxYear;
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    public void setMinMonth(int minMonth) {
        this.minMonth = minMonth;
    }

    public void setMaxMonth(int maxMonth) {
        this.maxMonth = maxMonth;
    }

    public void setMinDay(int minDay) {
        this.minDay = minDay;
    }

    public void setMaxDay(int maxDay) {
        this.maxDay = maxDay;
    }

    public int getMinMonth() {
        return year == minYear ? minMonth : 1;
    }

    public int getMaxMonth() {
        return year == maxYear ? maxMonth : 12;
    }

    public int getMinDay() {
        return year == minYear && month == getMinMonth() ? minDay : 1;
    }

    public int getMaxDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == maxYear && month == getMaxMonth() ? Math.min(maxDay, days) : days;
    }

    /**
     * The day taken when the asked one is past the month's last day: that last day.
     */
    public int getDefaultDay() {
        return getMaxDay();
    }
}
