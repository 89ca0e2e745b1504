/*
 * A month-and-year picker built on the platform DatePickerDialog. The constructor fixes the day to
 * 1, uses the Holo light theme, hides the day column and titles the dialog as year年month月. The
 * title is rewritten on every date change.
 */
package net.fenrezo.android.ui.widget.custom;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;

public class HideDayDatePickerDialog extends DatePickerDialog {
    /**
     * The day is always 1, because only year and month are chosen.
     */
    public HideDayDatePickerDialog(final Context context, final OnDateSetListener callBack, final int year,
                                   final int monthOfYear) {
        this(context, callBack, year, monthOfYear, 1);
    }

    private HideDayDatePickerDialog(final Context context, final OnDateSetListener callBack, final int year, final int monthOfYear,
                                    final int dayOfMonth) {
        super(context, THEME_HOLO_LIGHT, callBack, year, monthOfYear, dayOfMonth);
        // monthOfYear is zero-based, so 0 is shown as 1月.
        setTitle(year + "年" + (monthOfYear + 1) + "月");
        hideDayField();
    }

    public void hideDayField() {
        final DatePicker picker = getDatePicker();
        // Turns off the calendar view so that only the spinners remain.
        picker.setCalendarViewShown(false);
        // From Lollipop on, the day spinner is found through the platform's own "day" id and
        // hidden if present. On older releases the picker's fields named mDayPicker or mDaySpinner
        // are read by reflection instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = picker.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }
        } else {
            Field[] fields = picker.getClass().getDeclaredFields();
            for (Field f : fields) {
                if (f.getName().equals("mDayPicker") || f.getName().equals("mDaySpinner")) {
                    f.setAccessible(true);
                    Object dayPicker;
                    try {
                        dayPicker = f.get(picker);
                        ((View) dayPicker).setVisibility(View.GONE);
                    } catch (IllegalAccessException e) {
                        // An access failure is only printed, and the day column then stays
                        // visible.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        setTitle(year + "年" + (month + 1) + "月");
    }
}
