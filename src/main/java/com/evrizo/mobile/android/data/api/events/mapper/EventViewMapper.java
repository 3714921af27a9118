package com.evrizo.mobile.android.data.api.events.mapper;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.DayOfWeek;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.Occurrence;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceEndType;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.rx.services.events.model.Weekday;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns events of the events api into list rows and describes their recurrence. Event dates are
 * ISO UTC strings; recurrences are worked out on the wall clock of the event's time zone.
 */
public class EventViewMapper {

    /** The plurals of recurrence_periods, by period: day, week, month, year. */
    private static final int[] PERIOD_PLURALS = {
            R.plurals.recurrence_period_day,
            R.plurals.recurrence_period_week,
            R.plurals.recurrence_period_month,
            R.plurals.recurrence_period_year
    };

    private EventViewMapper() {
    }

    /**
     * The row of an event, or null for a null event or one whose start does not parse.
     */
    public static EventView map(Event event) {
        if (event == null) {
            return null;
        }
        Date start = AppUtils.parseIsoDate(event.getDateTimeStart());
        if (start == null) {
            return null;
        }
        EventView view = new EventView();
        view.setId(event.getId());
        view.setTitle(event.getName());
        view.setStartDate(start);
        view.setEndDate(AppUtils.parseIsoDate(event.getDateTimeEnd()));
        view.setMeetingId(event.getPincode());
        view.setDialInNumbers(event.getDialInNumbers());
        view.setChatId(event.getBelrazoBinderId());
        view.setMeetId(event.getBelrazoMeetId());
        view.setRecurringType(event.getRecurringType());
        view.setRecurrence(event.getRecurringType() == RecurringType.NONE ? "" : formatRecurrence(event, false));
        if (event.getOrganizer() != null) {
            view.setOrganizer(event.getOrganizer().getDisplayName());
        }
        view.setNote(event.getNote());
        view.setSection(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start));
        return view;
    }

    /**
     * Describes the recurrence, e.g. "Every 2 weeks on Monday, Thursday"; with withRange the end
     * of the series follows: ", until 3 Mar 2025" or ", 10 occurrences". Empty for NONE.
     */
    public static String formatRecurrence(Event event, boolean withRange) {
        RecurringType type = event.getRecurringType();
        if (type == RecurringType.NONE) {
            return "";
        }
        Context context = EvrizoApplication.getInstance();
        Resources res = context.getResources();
        Calendar start = startCalendar(event);
        int interval = getInterval(event);

        String every;
        List<String> days = event.getDaysOfWeek();
        if (type == RecurringType.DAILY && days.contains(DayOfWeek.Weekday.name())) {
            every = res.getString(R.string.recurrence_every, res.getString(R.string.recurrence_weekday));
        } else {
            String period = res.getQuantityString(PERIOD_PLURALS[periodOf(type)], interval);
            every = interval > 1 ? res.getString(R.string.recurrence_every_n, interval, period)
                    : res.getString(R.string.recurrence_every, period);
        }

        String text;
        switch (type) {
            case WEEKLY:
            case BIWEEKLY: {
                List<String> names = new ArrayList<>();
                for (String code : weekDays(event, start)) {
                    names.add(dayName(res, code));
                }
                text = res.getString(R.string.recurrence_on, every, TextUtils.join(", ", names));
                break;
            }
            case MONTHLY:
            case MONTHLY_ABSOLUTE:
                text = res.getString(R.string.recurrence_on_day, every, dayOfMonth(event, start));
                break;
            case MONTHLY_RELATIVE:
                text = res.getString(R.string.recurrence_on_the, every,
                        positionName(res, event.getWeekPosition()), dayName(res, relativeDay(event, start)));
                break;
            case YEARLY:
            case YEARLY_ABSOLUTE:
                text = res.getString(R.string.recurrence_on_month_day, every,
                        res.getStringArray(R.array.recurrence_month_picker)[month(event, start)], dayOfMonth(event, start));
                break;
            case YEARLY_RELATIVE:
                text = res.getString(R.string.recurrence_on_the_of, every,
                        positionName(res, event.getWeekPosition()), dayName(res, relativeDay(event, start)),
                        res.getStringArray(R.array.recurrence_month_picker)[month(event, start)]);
                break;
            default:
                text = every;
                break;
        }

        if (withRange) {
            if (event.getRecurrenceRangeType() == RecurrenceEndType.END_DATE) {
                Date end = AppUtils.parseIsoDate(event.getEndDate());
                if (end != null) {
                    text = res.getString(R.string.recurrence_until, text, DateFormat.getMediumDateFormat(context).format(end));
                }
            } else if (event.getRecurrenceRangeType() == RecurrenceEndType.NUMBERED) {
                int count = event.getNumberOfOccurrences();
                text = res.getString(R.string.recurrence_count, text, count, res.getQuantityString(R.plurals.occurrence, count));
            }
        }
        return text;
    }

    /**
     * The start of occurrence number occurrences (1 is the event's own start) of the series, or
     * null when the event does not recur, its start does not parse or occurrences is below 1.
     * CreateEventViewModel makes the day of the last occurrence the series' end date.
     */
    public static Date occurrenceDate(Event event, int occurrences) {
        RecurringType type = event.getRecurringType();
        if (type == RecurringType.NONE || occurrences < 1 || AppUtils.parseIsoDate(event.getDateTimeStart()) == null) {
            return null;
        }
        Calendar first = startCalendar(event);
        int interval = getInterval(event);
        int found = 0;
        // Every period holds an occurrence except the weekend of a weekday-only daily series, so
        // seven periods per occurrence are always enough.
        int maxPeriods = occurrences * 7 + 7;
        for (int period = 0; period < maxPeriods; period++) {
            for (Calendar day : occurrencesInPeriod(event, type, first, period * interval)) {
                if (day.before(first)) {
                    continue;
                }
                found++;
                if (found == occurrences) {
                    return day.getTime();
                }
            }
        }
        return null;
    }

    /**
     * The occurrences, in order, of the period that lies shift days, weeks, months or years
     * after the first one.
     */
    private static List<Calendar> occurrencesInPeriod(Event event, RecurringType type, Calendar first, int shift) {
        List<Calendar> result = new ArrayList<>();
        Calendar cal = (Calendar) first.clone();
        switch (type) {
            case DAILY: {
                cal.add(Calendar.DAY_OF_YEAR, shift);
                if (!event.getDaysOfWeek().contains(DayOfWeek.Weekday.name()) || isWeekday(cal)) {
                    result.add(cal);
                }
                break;
            }
            case WEEKLY:
            case BIWEEKLY: {
                List<String> days = weekDays(event, first);
                cal.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
                cal.add(Calendar.WEEK_OF_YEAR, shift);
                for (int i = 0; i < 7; i++) {
                    if (days.contains(codeOf(cal))) {
                        result.add((Calendar) cal.clone());
                    }
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                }
                break;
            }
            case MONTHLY:
            case MONTHLY_ABSOLUTE: {
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, shift);
                cal.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth(event, first), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
                result.add(cal);
                break;
            }
            case MONTHLY_RELATIVE: {
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, shift);
                addRelativeDay(result, cal, event.getWeekPosition(), relativeDay(event, first));
                break;
            }
            case YEARLY:
            case YEARLY_ABSOLUTE: {
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.YEAR, shift);
                cal.set(Calendar.MONTH, month(event, first));
                cal.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth(event, first), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
                result.add(cal);
                break;
            }
            case YEARLY_RELATIVE: {
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.YEAR, shift);
                cal.set(Calendar.MONTH, month(event, first));
                addRelativeDay(result, cal, event.getWeekPosition(), relativeDay(event, first));
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Adds the day of month's month that the position picks among the days matching dayCode, e.g.
     * the last weekday, or the second Tuesday. NONE counts as FIRST.
     */
    private static void addRelativeDay(List<Calendar> result, Calendar month, Occurrence position, String dayCode) {
        List<Calendar> matching = new ArrayList<>();
        Calendar cal = (Calendar) month.clone();
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            cal.set(Calendar.DAY_OF_MONTH, day);
            if (matchesDay(cal, dayCode)) {
                matching.add((Calendar) cal.clone());
            }
        }
        if (matching.isEmpty()) {
            return;
        }
        int index;
        switch (position) {
            case SECOND:
                index = 1;
                break;
            case THIRD:
                index = 2;
                break;
            case FOURTH:
                index = 3;
                break;
            case LAST:
                index = matching.size() - 1;
                break;
            default:
                index = 0;
                break;
        }
        if (index < matching.size()) {
            result.add(matching.get(index));
        }
    }

    private static boolean matchesDay(Calendar cal, String dayCode) {
        switch (DayOfWeek.fromValue(dayCode)) {
            case Day:
                return true;
            case Weekday:
                return isWeekday(cal);
            case WeekendDay:
                return !isWeekday(cal);
            default:
                return codeOf(cal).equals(dayCode);
        }
    }

    private static boolean isWeekday(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }

    /**
     * The two-letter code (MO, TU, ...) of the calendar's day.
     */
    private static String codeOf(Calendar cal) {
        return Weekday.values()[cal.get(Calendar.DAY_OF_WEEK) - 1].getName();
    }

    /**
     * The week days of a weekly series; the start's day when the event names none.
     */
    private static List<String> weekDays(Event event, Calendar start) {
        List<String> days = new ArrayList<>();
        for (String code : event.getDaysOfWeek()) {
            DayOfWeek day = DayOfWeek.fromValue(code);
            if (day.ordinal() <= DayOfWeek.SU.ordinal() && !days.contains(code)) {
                days.add(code);
            }
        }
        if (days.isEmpty()) {
            days.add(codeOf(start));
        }
        return days;
    }

    /**
     * The day designator of a relative series (MO ... SU, Day, Weekday, WeekendDay); the start's
     * day when the event names none.
     */
    private static String relativeDay(Event event, Calendar start) {
        List<String> days = event.getDaysOfWeek();
        if (!days.isEmpty() && DayOfWeek.fromValue(days.get(0)) != DayOfWeek.NONE) {
            return days.get(0);
        }
        return codeOf(start);
    }

    private static int dayOfMonth(Event event, Calendar start) {
        return event.getDayOfMonth() > 0 ? event.getDayOfMonth() : start.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The 0-based month of a yearly series; monthOfYear counts from 1, and 0 means the start's.
     */
    private static int month(Event event, Calendar start) {
        int month = event.getMonthOfYear();
        return month >= 1 && month <= 12 ? month - 1 : start.get(Calendar.MONTH);
    }

    /**
     * The number of periods between occurrences; a biweekly series repeats every two weeks.
     */
    private static int getInterval(Event event) {
        if (event.getRecurringType() == RecurringType.BIWEEKLY) {
            return 2;
        }
        return Math.max(1, event.getInterval());
    }

    /**
     * The index in PERIOD_PLURALS of the series' period.
     */
    private static int periodOf(RecurringType type) {
        switch (type) {
            case WEEKLY:
            case BIWEEKLY:
                return 1;
            case MONTHLY:
            case MONTHLY_ABSOLUTE:
            case MONTHLY_RELATIVE:
                return 2;
            case YEARLY:
            case YEARLY_ABSOLUTE:
            case YEARLY_RELATIVE:
                return 3;
            default:
                return 0;
        }
    }

    private static String dayName(Resources res, String code) {
        switch (DayOfWeek.fromValue(code)) {
            case Day:
                return res.getString(R.string.recurrence_day);
            case Weekday:
                return res.getString(R.string.recurrence_weekday);
            case WeekendDay:
                return res.getString(R.string.recurrence_weekend_day);
            default:
                for (Weekday day : Weekday.values()) {
                    if (day.getName().equals(code)) {
                        return res.getStringArray(R.array.recurrence_week_day_picker)[day.ordinal()];
                    }
                }
                return code;
        }
    }

    private static String positionName(Resources res, Occurrence position) {
        String[] names = res.getStringArray(R.array.recurrence_week_number_picker_for_monthly);
        switch (position) {
            case SECOND:
                return names[1];
            case THIRD:
                return names[2];
            case FOURTH:
                return names[3];
            case LAST:
                return names[4];
            default:
                return names[0];
        }
    }

    /**
     * The event's start on the wall clock of its time zone (the device's when it has none).
     */
    private static Calendar startCalendar(Event event) {
        TimeZone zone = TextUtils.isEmpty(event.getTimeZone()) ? TimeZone.getDefault() : TimeZone.getTimeZone(event.getTimeZone());
        Calendar cal = Calendar.getInstance(zone);
        Date start = AppUtils.parseIsoDate(event.getDateTimeStart());
        if (start != null) {
            cal.setTime(start);
        }
        return cal;
    }
}
