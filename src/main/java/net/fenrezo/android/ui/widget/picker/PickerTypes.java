/*
 * Holds only an enum of seven wheel layouts, with no fields or behaviour of its own.
 */
package net.fenrezo.android.ui.widget.picker;

/**
 * Which wheels a DateTimePicker shows.
 */
public class PickerTypes {

    public enum PickerType {
        ALL,
        YEAR_MONTH_DAY,
        HOURS_MINS,
        MONTH_DAY_HOUR_MIN,
        YEAR_MONTH,
        YEAR_MONTH_DAY_AM_PM,
        YEAR_MONTH_DAY_AM_PM_ALL
    }
}
