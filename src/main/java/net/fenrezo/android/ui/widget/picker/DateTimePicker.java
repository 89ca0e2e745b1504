/*
 * Drives six wheel views found in a given layout as a date, time and AM/PM picker. The constructor
 * looks them up and wires listeners: a year change rebuilds the month and day wheels, a month
 * change rebuilds the day wheel, and every selection ends in notifyChanged. setDateTime clamps the
 * given values into the TimeRange bounds, installs adapters, labels and positions, hides the
 * wheels the picker type doesn't use and scales the text size. Range setters and setTextSize only
 * store values, so they must be called before setDateTime to affect the wheels. Readers turn wheel
 * positions back into values by adding the range minimum.
 */
package net.fenrezo.android.ui.widget.picker;

import android.content.Context;
import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.ui.res.gen.R;

import net.fenrezo.android.ui.widget.picker.PickerTypes.PickerType;
import net.fenrezo.android.ui.widget.picker.adapter.ListWheelAdapter;
import net.fenrezo.android.ui.widget.picker.adapter.NumericWheelAdapter;
import net.fenrezo.android.ui.widget.picker.listener.OnItemSelectedListener;
import net.fenrezo.android.ui.widget.picker.model.TimeRange;
import net.fenrezo.android.ui.widget.pickerview.lib.WheelView;

public class DateTimePicker {
    private WheelView yearWheel;

    private WheelView monthWheel;

    private WheelView dayWheel;

    private WheelView hourWheel;

    private WheelView minuteWheel;

    private WheelView amPmWheel;

    private View rootView;

    /**
     * Holds the selected year and month and the min/max bounds the adapters are built from.
     */
    private final TimeRange range;

    private final PickerType pickerType;

    /**
     * Base size; setDateTime multiplies it by 3 or 4, so the default 6 becomes 18 or 24.
     */
    private int textSize = 6;

    private OnTimeChangeListener changeListener;

    public DateTimePicker(View view) {
        this(view, PickerType.ALL);
    }

    public DateTimePicker(View view, PickerType pickerType) {
        this.rootView = view;
        this.pickerType = pickerType;
        range = new TimeRange();
        findViews();
        setView(view);
    }

    /**
     * 控件查找
     */
    private void findViews() {
        yearWheel = rootView.findViewById(R.id.year);
        monthWheel = rootView.findViewById(R.id.month);
        dayWheel = rootView.findViewById(R.id.day);

        hourWheel = rootView.findViewById(R.id.hour);
        minuteWheel = rootView.findViewById(R.id.min);
        amPmWheel = rootView.findViewById(R.id.am_pm);

        OnItemSelectedListener listener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // Wheel positions are zero-based offsets from the minimum: with minYear y,
                // position 5 means y + 5. The year is stored in range before the month bounds are
                // read below.
                range.setYear(yearWheel.getCurrentPos() + range.getMinYear());
                NumericWheelAdapter monthAdapter = new NumericWheelAdapter(range.getMinMonth(), range.getMaxMonth());
                monthWheel.setAdapter(monthAdapter);
                // 月份超出当前最大值时定位到最大月份
                if (monthWheel.getCurrentPos() + range.getMinMonth() >= range.getMaxMonth()) {
                    monthWheel.setCurrentPos(monthAdapter.indexOf(range.getMaxMonth()));
                    range.setMonth(range.getMaxMonth());
                } else {
                    range.setMonth(monthWheel.getCurrentPos() + range.getMinMonth());
                }

                NumericWheelAdapter dayAdapter = new NumericWheelAdapter(range.getMinDay(), range.getMaxDay());
                dayWheel.setAdapter(dayAdapter);

                // 设置日期
                int position = dayAdapter.indexOf(range.getMaxDay());
                dayWheel.setCurrentPos(dayWheel.getCurrentPos() <= position ? dayWheel.getCurrentPos() : position);

                notifyChanged();

            }
        };

        OnItemSelectedListener monthListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Same conversion as for the year, and the day bounds are read only after the
                // month is stored.
                range.setMonth(monthWheel.getCurrentPos() + range.getMinMonth());
                NumericWheelAdapter dayAdapter = new NumericWheelAdapter(range.getMinDay(), range.getMaxDay());
                dayWheel.setAdapter(dayAdapter);
                // 设置日期
                final int position = dayAdapter.indexOf(range.getMaxDay());
                dayWheel.setCurrentPos(dayWheel.getCurrentPos() <= position ? dayWheel.getCurrentPos() : position);

                notifyChanged();
            }
        };

        yearWheel.setOnItemSelectedListener(listener);
        monthWheel.setOnItemSelectedListener(monthListener);

        // Day, hour, minute and AM/PM choices change no other wheel, so they only notify.
        OnItemSelectedListener timeListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                notifyChanged();
            }
        };

        dayWheel.setOnItemSelectedListener(timeListener);
        hourWheel.setOnItemSelectedListener(timeListener);
        minuteWheel.setOnItemSelectedListener(timeListener);
        amPmWheel.setOnItemSelectedListener(timeListener);
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    public View getView() {
        return rootView;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setDateTime(int currentYear, int currentMonth, int currentDay, int currentHour, int currentMinute) {
        final Context context = rootView.getContext();

        // Out-of-range years snap to the nearest bound before the adapter is built.
        if (currentYear < range.getMinYear()) {
            currentYear = range.getMinYear();
        } else if (currentYear > range.getMaxYear()) {
            currentYear = range.getMaxYear();
        }
        range.setYear(currentYear);
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(range.getMinYear(), range.getMaxYear());
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setLabel(context.getString(R.string.pickerview_year));
        yearWheel.setCurrentPos(yearAdapter.indexOf(currentYear));


        if (currentMonth < range.getMinMonth()) {
            currentMonth = range.getMinMonth();
        } else if (currentMonth > range.getMaxMonth()) {
            currentMonth = range.getMaxMonth();
        }
        range.setMonth(currentMonth);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(range.getMinMonth(), range.getMaxMonth());
        monthWheel.setAdapter(monthAdapter);
        monthWheel.setLabel(context.getString(R.string.pickerview_month));
        monthWheel.setCurrentPos(monthAdapter.indexOf(currentMonth));

        // 超出最大日时使用默认日
        int day = range.getDefaultDay();
        // Below the minimum the day is raised to it, within bounds it is kept, and above maxDay
        // the range's default day is used: 31 with maxDay 30 selects the default day instead.
        if (currentDay < range.getMinDay()) {
            currentDay = range.getMinDay();
            day = currentDay;
        } else if (currentDay <= range.getMaxDay()) {
            day = currentDay;
        }
        dayWheel.setLabel(context.getString(R.string.pickerview_day));
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(range.getMinDay(), range.getMaxDay());
        dayWheel.setAdapter(dayAdapter);
        dayWheel.setCurrentPos(dayAdapter.indexOf(day));

        // Hour and minute wheels span 0 to 23 and 0 to 59, so their positions equal their values.
        NumericWheelAdapter hoursAdapter = new NumericWheelAdapter(0, 23);
        hourWheel.setAdapter(hoursAdapter);
        hourWheel.setLabel(context.getString(R.string.pickerview_hours));
        hourWheel.setCurrentPos(hoursAdapter.indexOf(currentHour));

        NumericWheelAdapter minutesAdapter = new NumericWheelAdapter(0, 59);
        minuteWheel.setAdapter(minutesAdapter);
        minuteWheel.setLabel(context.getString(R.string.pickerview_minutes));
        minuteWheel.setCurrentPos(minutesAdapter.indexOf(currentMinute));
        // Hidden unless one of the two AM/PM picker types shows it again below.
        amPmWheel.setVisibility(View.GONE);
        int textSize = this.textSize;
        // Picker types with three or fewer visible columns use the larger factor 4; the others use
        // 3.
        switch (pickerType) {
            case YEAR_MONTH_DAY:
                textSize *= 4;
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            case HOURS_MINS:
                textSize *= 4;
                yearWheel.setVisibility(View.GONE);
                monthWheel.setVisibility(View.GONE);
                dayWheel.setVisibility(View.GONE);
                break;
            case MONTH_DAY_HOUR_MIN:
                textSize *= 3;
                yearWheel.setVisibility(View.GONE);
                break;
            case ALL:
                textSize *= 3;
                break;
            case YEAR_MONTH:
                textSize *= 4;
                dayWheel.setVisibility(View.GONE);
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            case YEAR_MONTH_DAY_AM_PM:
                textSize *= 3;
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);

                setupAmPmTwoItems();
                // The cleared calendar is filled from the given values and asked whether the time
                // is AM or PM, which follows from the hour: hour 13 gives PM and selects position
                // 1.
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(currentYear, currentMonth, day, currentHour, currentMinute);
                int indexAmPm = calendar.get(Calendar.AM_PM) == Calendar.AM ? 0 : 1;
                amPmWheel.setCurrentPos(indexAmPm);
                break;
            case YEAR_MONTH_DAY_AM_PM_ALL:
                textSize *= 3;
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);

                setupAmPmThreeItems();
                Calendar calendar1 = Calendar.getInstance();
                calendar1.clear();
                calendar1.set(currentYear, currentMonth, day, currentHour, currentMinute);
                break;
            default:
                break;
        }
        // Applied to every wheel, hidden ones included, so the size still fits if a wheel is shown
        // later.
        dayWheel.setTextSize(textSize);
        monthWheel.setTextSize(textSize);
        yearWheel.setTextSize(textSize);
        hourWheel.setTextSize(textSize);
        minuteWheel.setTextSize(textSize);
        amPmWheel.setTextSize(textSize);

    }

    /**
     * Position 0 is morning, 1 afternoon and 2 the whole day, matching what getAmPmIndex reports.
     */
    private void setupAmPmThreeItems() {
        amPmWheel.setVisibility(View.VISIBLE);
        ArrayList<String> items = new ArrayList<>(3);
        items.add("上午");
        items.add("下午");
        items.add("全天");
        ListWheelAdapter adapter = new ListWheelAdapter(items, items.size());

        amPmWheel.setAdapter(adapter);
    }

    private void setupAmPmTwoItems() {
        amPmWheel.setVisibility(View.VISIBLE);
        ArrayList<String> items = new ArrayList<>(2);
        items.add("上午");
        items.add("下午");
        ListWheelAdapter adapter = new ListWheelAdapter(items, items.size());

        amPmWheel.setAdapter(adapter);
    }

    public void setMinYear(int minYear) {
        range.setMinYear(minYear);
    }

    /**
     * Only the bound changes; the year adapter was built from the old bounds and is replaced only
     * when setDateTime runs.
     */
    public void setMaxYear(int maxYear) {
        range.setMaxYear(maxYear);
        yearWheel.invalidate();
    }

    public void setMinMonth(int minMonth) {
        range.setMinMonth(minMonth);
    }

    public void setMaxMonth(int maxMonth) {
        range.setMaxMonth(maxMonth);
    }

    public void setMinDay(int minDay) {
        range.setMinDay(minDay);
    }

    public void setMaxDay(int maxDay) {
        range.setMaxDay(maxDay);
    }

    public void setDate(int year, int month, int day) {
        // The time part defaults to 00:00.
        setDateTime(year, month, day, 0, 0);
    }

    public void setAmPm(int currentAmPm) {
        // A hidden wheel means the picker type has no AM/PM column, so the request is dropped.
        if (amPmWheel.getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            amPmWheel.setCurrentPos(currentAmPm);
        } catch (Exception e) {
            // 忽略无效位置
        }
    }


    /**
     * The listener gets no arguments; it reads the selection through the getters.
     */
    public void setChangeListener(OnTimeChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public String getDateTimeText() {
        StringBuffer sb = new StringBuffer();
        // Builds year-month-day hour:minute without zero padding: month position 2 with minMonth 1
        // renders as 3, and hour 9 with minute 5 as 9:5. Hidden wheels still contribute their
        // positions.
        sb.append(yearWheel.getCurrentPos() + range.getMinYear()).append("-")
                .append(monthWheel.getCurrentPos() + range.getMinMonth()).append("-")
                .append(dayWheel.getCurrentPos() + range.getMinDay()).append(" ")
                .append(hourWheel.getCurrentPos()).append(":")
                .append(minuteWheel.getCurrentPos());

        return sb.toString();
    }

    public int getMinYear() {
        return range.getMinYear();
    }

    public int getMaxYear() {
        return range.getMaxYear();
    }

    public int getAmPmIndex() {
        // Only the three-item picker type reports 0 or 1; its whole-day item at position 2 and
        // every other picker type return 2.
        if (pickerType == PickerType.YEAR_MONTH_DAY_AM_PM_ALL) {
            if (amPmWheel.getCurrentPos() == 0) {
                return 0;
            } else if (amPmWheel.getCurrentPos() == 1) {
                return 1;
            }
        }
        return 2;
    }

    public int getAmPmFlag() {
        int amPmFlag = 0;
        // 1 means afternoon, and only for the two-item AM/PM type; any other type reports 0.
        if (pickerType == PickerType.YEAR_MONTH_DAY_AM_PM && amPmWheel.getCurrentPos() != 0) {
            amPmFlag = 1;
        }
        return amPmFlag;
    }

    public void setCyclic(boolean cyclic) {
        // Applies to all six wheels, hidden or not.
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
        hourWheel.setCyclic(cyclic);
        minuteWheel.setCyclic(cyclic);
        amPmWheel.setCyclic(cyclic);
    }

    public void setView(View view) {
        // Replaces only the view getView returns; the wheel references found in the constructor
        // still point into the first layout.
        rootView = view;
    }

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public interface OnTimeChangeListener {
        void onChanged();
    }
}
