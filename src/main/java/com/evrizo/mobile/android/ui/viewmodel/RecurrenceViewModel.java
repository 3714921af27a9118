/*
 * Supplies the recurrence editor with localized labels read from string and plural array
 * resources, plus date arithmetic relative to today. It also provides numeric limits for interval
 * and count fields, and conversions between the editor's RecurrenceOptions enums and the event
 * model's DayOfWeek and Occurrence values. The class keeps no state: each method reads resources
 * through the Application context or the current clock, so results follow the device locale and
 * date at call time.
 */
package com.evrizo.mobile.android.ui.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.lifecycle.AndroidViewModel;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.DayOfWeek;
import com.evrizo.mobile.android.rx.services.events.model.Occurrence;
import com.evrizo.mobile.android.ui.NumberRangeFilter;
import com.evrizo.mobile.android.ui.fragments.RecurrenceOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RecurrenceViewModel extends AndroidViewModel {
    public RecurrenceViewModel(Application application) {
        super(application);
    }

    public String formatDate(Date date) {
        Context ctx = getApplication();
        // Uses the device locale's medium-length date style, formatted in the formatter's default
        // time zone.
        java.text.DateFormat df = DateFormat.getMediumDateFormat(ctx);
        return df.format(date);
    }

    public CharSequence getOccurrenceText(int value) {
        Context ctx = getApplication();
        Resources res = ctx.getResources();
        // value picks the locale's plural category; for example, in English 1 selects the "one"
        // form and 5 selects "other".
        return res.getQuantityText(R.plurals.occurrence, value);
    }


    public List<String> getPeriodLabels(int occurrences) {
        Context ctx = getApplication();
        Resources res = ctx.getResources();

        // Each entry of this array is itself a plurals resource id, so every label is resolved for
        // the same count. recycle releases the TypedArray and must come after the last read.
        TypedArray periods = res.obtainTypedArray(R.array.recurrence_periods);

        List<String> peroidLabels = new ArrayList<>(periods.length());
        for (int i = 0; i < periods.length(); i++) {
            peroidLabels.add(res.getQuantityString(periods.getResourceId(i, 0), occurrences));
        }
        periods.recycle();
        return peroidLabels;
    }


    /**
     * Returns 0 for null, empty or non-numeric input and for values beyond int range; for example,
     * "12" gives 12, while "12a" and "3000000000" give 0.
     */
    public int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException err) {
            return 0;
        }
    }

    /**
     * Copies the array's strings in resource order; the picker methods below follow the same
     * copy-then-recycle pattern.
     */
    public List<String> getMonthPickerItems() {
        Context ctx = getApplication();
        Resources res = ctx.getResources();

        TypedArray monthsArray = res.obtainTypedArray(R.array.recurrence_month_picker);
        List<String> monthsList = new ArrayList<>(monthsArray.length());
        for (int i = 0; i < monthsArray.length(); i++) {
            monthsList.add(monthsArray.getString(i));
        }
        monthsArray.recycle();
        return monthsList;
    }

    /**
     * Today's day of month in the default time zone, without padding, e.g. "7".
     */
    public String getTodayDayOfMonth() {
        GregorianCalendar today = new GregorianCalendar();
        int todayDay = today.get(Calendar.DATE);
        return String.valueOf(todayDay);
    }

    public List<String> getMonthlyWeekNumbers() {
        Context ctx = getApplication();
        Resources res = ctx.getResources();

        TypedArray weeksArray = res.obtainTypedArray(R.array.recurrence_week_number_picker_for_monthly);
        List<String> weeksList = new ArrayList<>(weeksArray.length());
        for (int i = 0; i < weeksArray.length(); i++) {
            weeksList.add(weeksArray.getString(i));
        }

        weeksArray.recycle();
        return weeksList;
    }

    public List<String> getYearlyWeekNumbers() {
        Context ctx = getApplication();
        Resources res = ctx.getResources();

        TypedArray weeksArray = res.obtainTypedArray(R.array.recurrence_week_number_picker_for_yearly);
        List<String> weeksList = new ArrayList<>(weeksArray.length());
        for (int i = 0; i < weeksArray.length(); i++) {
            weeksList.add(weeksArray.getString(i));
        }

        weeksArray.recycle();
        return weeksList;
    }

    public List<String> getWeekDayItems() {
        Context ctx = getApplication();
        Resources res = ctx.getResources();

        TypedArray weekdaysArray = res.obtainTypedArray(R.array.recurrence_week_day_picker);
        List<String> weekDaysList = new ArrayList<>(weekdaysArray.length());
        for (int i = 0; i < weekdaysArray.length(); i++) {
            weekDaysList.add(weekdaysArray.getString(i));
        }
        weekdaysArray.recycle();
        return weekDaysList;
    }

    public List<String> getYearlyOptions() {
        Context ctx = getApplication();
        Resources res = ctx.getResources();

        TypedArray options = res.obtainTypedArray(R.array.recurrence_yearly_options_picker);
        List<String> yearlyOptions = new ArrayList<>(options.length());
        for (int i = 0; i < options.length(); i++) {
            yearlyOptions.add(options.getString(i));
        }
        options.recycle();
        return yearlyOptions;
    }

    /**
     * Starts from the current time and moves by shift units of the chosen frequency, with negative
     * shifts going back. For example, MONTHLY with shift 1 on 31 January lands on the last day of
     * February, because Calendar.add clamps the day.
     */
    public Calendar shiftCalendar(int shift, RecurrenceOptions.Frequency frequency) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        switch (frequency) {
            case DAILY:
                now.add(Calendar.DAY_OF_YEAR, shift);
                break;
            case WEEKLY:
                now.add(Calendar.WEEK_OF_YEAR, shift);
                break;
            case MONTHLY:
                now.add(Calendar.MONTH, shift);
                break;
            case YEARLY:
                now.add(Calendar.YEAR, shift);
                break;
        }

        return now;
    }

    public InputFilter[] createInputFilters(RecurrenceOptions.Frequency frequency) {
        // The limit comes from maxCount, so DAILY and WEEKLY accept 1 to 999, while MONTHLY and
        // YEARLY accept 1 to 99.
        int maxCount = maxCount(frequency);
        return new InputFilter[]{
                new NumberRangeFilter(1, maxCount)};
    }


    public int maxValue(RecurrenceOptions.Frequency frequency) {
        // Only DAILY gets 999 here, whereas maxCount also gives WEEKLY 999.
        return frequency == RecurrenceOptions.Frequency.DAILY ? 999 : 99;
    }

    /**
     * Maps by position: a DayOfWeek with ordinal n yields the RecurrenceDay at index n plus one,
     * so the two enum orders must stay aligned. Any value without a case keeps the DAY default.
     */
    public RecurrenceOptions.RecurrenceDay parseDay(String designator) {
        RecurrenceOptions.RecurrenceDay day = RecurrenceOptions.RecurrenceDay.DAY;
        DayOfWeek deinum = DayOfWeek.fromValue(designator);

        switch (deinum) {
            case Day:
                day = RecurrenceOptions.RecurrenceDay.DAY;
                break;
            case MO:
            case TU:
            case WE:
            case TH:
            case FR:
            case SA:
            case SU:
                day = RecurrenceOptions.RecurrenceDay.values()[deinum.ordinal() + 1];
                break;

            default:
                break;
        }

        return day;
    }

    public int maxCount(RecurrenceOptions.Frequency frequency) {
        // Starts at 999, and only MONTHLY and YEARLY lower it to 99.
        int maxCount = 999;
        switch (frequency) {
            case DAILY:
            case WEEKLY:
                break;
            case MONTHLY:
            case YEARLY:
                maxCount = 99;
                break;
        }
        return maxCount;
    }

    /**
     * Null, empty or whitespace-only text becomes "1"; anything else is returned untrimmed, so " 5
     * " stays " 5 ".
     */
    public String defaultIfBlank(String editValue) {
        String result = editValue;
        if (result == null || TextUtils.equals(result.trim(), "")) {
            result = "1";
        }
        return result;
    }

    /**
     * Returns a one-element list holding the DayOfWeek constant name, e.g. TUESDAY gives ["TU"]; a
     * value without a case gives an empty list.
     */
    public List<String> toWeekDayCodes(RecurrenceOptions.RecurrenceDay day) {
        List<String> codes = new ArrayList<>();
        switch (day) {
            case DAY:
                codes.add(DayOfWeek.Day.name());
                break;
            case MONDAY:
                codes.add(DayOfWeek.MO.name());
                break;
            case TUESDAY:
                codes.add(DayOfWeek.TU.name());
                break;
            case WEDNESDAY:
                codes.add(DayOfWeek.WE.name());
                break;
            case THURSDAY:
                codes.add(DayOfWeek.TH.name());
                break;
            case FRIDAY:
                codes.add(DayOfWeek.FR.name());
                break;
            case SATURDAY:
                codes.add(DayOfWeek.SA.name());
                break;
            case SUNDAY:
                codes.add(DayOfWeek.SU.name());
                break;
        }
        return codes;
    }

    /**
     * Each listed position maps to the Occurrence of the same name; anything else stays
     * Occurrence.NONE.
     */
    public Occurrence toSetPosition(RecurrenceOptions.MonthlyPosition position) {
        Occurrence ord = Occurrence.NONE;

        switch (position) {
            case FIRST:
                ord = Occurrence.FIRST;
                break;
            case SECOND:
                ord = Occurrence.SECOND;
                break;
            case THIRD:
                ord = Occurrence.THIRD;
                break;
            case FOURTH:
                ord = Occurrence.FOURTH;
                break;
            case LAST:
                ord = Occurrence.LAST;
                break;
        }

        return ord;
    }

    /**
     * Same mapping as the monthly overload, applied to yearly positions.
     */
    public Occurrence toSetPosition(RecurrenceOptions.YearlyPosition position) {
        Occurrence ord = Occurrence.NONE;

        switch (position) {
            case FIRST:
                ord = Occurrence.FIRST;
                break;
            case SECOND:
                ord = Occurrence.SECOND;
                break;
            case THIRD:
                ord = Occurrence.THIRD;
                break;
            case FOURTH:
                ord = Occurrence.FOURTH;
                break;
            case LAST:
                ord = Occurrence.LAST;
                break;
        }

        return ord;
    }

    public String getDayOfMonthString(RecurrenceOptions.Month month) {
        GregorianCalendar now = new GregorianCalendar();
        // The month changes and the day is kept, clamped to that month's length; the value
        // returned is the calendar's day of month, not the month's length.
        int day = now.get(Calendar.DATE);
        // Setting the day to 1 first stops the lenient calendar from rolling over; for example,
        // the 31st moved to April would otherwise become a date in May. With this step, today
        // being the 31st and a February in a non-leap year gives "28".
        now.set(Calendar.DATE, 1);
        // month.ordinal() is used directly as the Calendar month index, where January is 0, so the
        // Month enum must start with January.
        now.set(Calendar.MONTH, month.ordinal());
        int maxDay = Math.min(day, now.getActualMaximum(Calendar.DATE));
        return String.valueOf(maxDay);
    }

    /**
     * The year comes from date, or from today when date is null, so February gives 29 only when
     * that year is a leap year.
     */
    public int getMonthMaxDays(RecurrenceOptions.Month month, Date date) {
        GregorianCalendar now = new GregorianCalendar();
        if (date != null) {
            now.setTime(date);
        }
        now.set(Calendar.DATE, 1);
        now.set(Calendar.MONTH, month.ordinal());
        return now.getActualMaximum(Calendar.DATE);
    }

    public int getMinInterval() {
        return 1;
    }

    public int dpToPx(int dp) {
        // Uses the system display density and truncates; for example, 3 dp at density 2.625 is
        // 7.875 and returns 7.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns 10 for every frequency.
     */
    public int getMaxInterval(RecurrenceOptions.Frequency frequency) {
        return 10;
    }

    public int getMaxDays() {
        return 31;
    }

    /**
     * Parses startDate as ISO first; when zoneId is non-empty, the same string is reparsed in that
     * zone and that result replaces the first.
     */
    public Date parseDate(String startDate, String zoneId) {
        Date start = AppUtils.parseIsoDate(startDate);
        if (!TextUtils.isEmpty(zoneId)) {
            Calendar startCal = AppUtils.parseCalendarInZone(startDate, zoneId);
            start = startCal.getTime();
        }
        return start;
    }
}
