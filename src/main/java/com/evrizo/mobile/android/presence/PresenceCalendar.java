/*
 * Turns a list of presence events into a per-day index for one month, mapping each day of the
 * month to the entries shown for it. buildMonthIndex picks the time spans that count and hands
 * each one to addEventDays. A span is either each live recurrence instance, or the event's own
 * start and end when it has no instances and no recurrence rule. addEventDays clips the span to
 * the asked month and adds one DayEntry per covered day. The index map and the Context are fields
 * of a shared singleton, so each build clears the one before, and the Context must be set before
 * labels are formatted.
 */
package com.evrizo.mobile.android.presence;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evrizo.mobile.android.AppUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class PresenceCalendar {

    /**
     * Set by each buildMonthIndex call and read later by formatDayTitle and AppUtils.formatTime,
     * so it holds whichever Context built the latest index.
     */
    private Context context = null;

    private static PresenceCalendar instance;

    /**
     * Keyed by day of month from 1 to 31; being a TreeMap, the days iterate in ascending order.
     * The same map object is returned by every build.
     */
    private Map<Integer, ArrayList<DayEntry>> eventsByDay = new TreeMap<Integer, ArrayList<DayEntry>> ();

    /**
     * The index of monthOfYear in the current year.
     */
    public Map<Integer, ArrayList<DayEntry>> buildMonthIndex(ArrayList<PresenceEvent> events, Context context, int monthOfYear) {
        return buildMonthIndex(events, context, Calendar.getInstance().get(Calendar.YEAR), monthOfYear);
    }

    /**
     * Rebuilds the index and returns the shared map itself, so a map returned by an earlier call
     * is emptied and refilled. A cancelled event or cancelled instance adds nothing. An event with
     * a recurrence but a null instance list is skipped, since only instances are expanded.
     */
    public Map<Integer, ArrayList<DayEntry>> buildMonthIndex(ArrayList<PresenceEvent> events, Context context, int year, int monthOfYear) {

        this.context = context;
        eventsByDay.clear();

        for (PresenceEvent event : events) {

            // Both calendars are reused for every instance of this event. addEventDays moves left
            // onto each day it adds, and the next setTime puts it back on the instance's own
            // start.
            Calendar left = Calendar.getInstance();
            Calendar right = Calendar.getInstance();

            ArrayList<RecurrenceInstance> recurrenceInstances = event.getInstances();

            if (recurrenceInstances != null) {

                for (RecurrenceInstance instance : recurrenceInstances) {

                    if (!instance.isCancelled() && !event.isCancelled()) {

                        left.setTime(AppUtils.parseIsoDate(instance.getStart()));
                        right.setTime(AppUtils.parseIsoDate(instance.getEnd()));

                        addEventDays(left, right, event, year, monthOfYear);
                    }
                }
            }
            else if (event.getRecurrence() == null && !event.isCancelled()) {

                left.setTime(AppUtils.parseIsoDate(event.getStartDate()));
                right.setTime(AppUtils.parseIsoDate(event.getEndDate()));

                addEventDays(left, right, event, year, monthOfYear);
            }
        }

        return eventsByDay;
    }

    /**
     * Clips the span left..right to the asked month and adds an entry for each day in it; spans
     * wholly before or after the month add nothing. When the span crosses a month edge, the
     * clipped side is marked with discardPrevious or discardFollowing.
     */
    private void addEventDays(Calendar left, Calendar right, PresenceEvent event, int year, int monthOfYear) {

        // Months counted from year 0, so that the year counts too.
        int askedMonth = year * 12 + monthOfYear;
        // Example: month 11 of one year gives year*12+11 and month 0 of the next gives year*12+12,
        // so a span from December into January compares as one month apart.
        int leftMonth = left.get(Calendar.YEAR) * 12 + left.get(Calendar.MONTH);
        int rightMonth = right.get(Calendar.YEAR) * 12 + right.get(Calendar.MONTH);
        if (leftMonth > askedMonth || rightMonth < askedMonth) {
            return;
        }

        int leftDay = left.get(Calendar.DAY_OF_MONTH);
        int rightDay = right.get(Calendar.DAY_OF_MONTH);

        boolean discardPrevious = false;
        boolean discardFollowing = false;

        if (leftMonth != rightMonth) {

            // Example: a span from the 28th of the month before to the 3rd of the asked month has
            // rightMonth == askedMonth, so leftDay becomes 1 and days 1 to 3 are added with
            // discardPrevious set.
            if (leftMonth == askedMonth || rightMonth == askedMonth) {

                if (leftMonth == askedMonth) {
                    rightDay = getDaysInMonth(year, monthOfYear);
                    discardFollowing = true;
                }
                else if (rightMonth == askedMonth) {
                    leftDay = 1;
                    discardPrevious = true;
                }
            }
            else {
                // Neither end is in this month, so the whole month is covered.
                leftDay = 1;
                rightDay = getDaysInMonth(year, monthOfYear);
                discardPrevious = true;
                discardFollowing = true;
            }
        }

        /*
         * Calculate how many days to add
         * to the index
         */
            for (int i = leftDay; i <= rightDay; i++) {

                ArrayList<DayEntry> dayEntries;

                // A day that already has entries from another event or instance gets this one
                // appended, so one day can list several events.
                if (!eventsByDay.containsKey(i)) {
                    dayEntries = new ArrayList<DayEntry>();
                } else {
                    dayEntries = eventsByDay.get(i);
                }

                DayEntry dayEntry = new DayEntry();

                // Moves left onto the day being added while keeping its time of day, so the label,
                // keys and start time below refer to this day.
                left.set(Calendar.DAY_OF_MONTH, i);
                left.set(Calendar.MONTH, monthOfYear);
                left.set(Calendar.YEAR, year);

                dayEntry.dayLabel = formatDayTitle(left, i, monthOfYear);
                dayEntry.today = DateUtils.isToday(left.getTimeInMillis());

                dayEntry.eventId = event.getEventId();
                dayEntry.description = event.getDescription();
                dayEntry.location = event.getLocation();
                dayEntry.eventName = event.getName();
                dayEntry.title = event.getTitle();
                dayEntry.dateKey = formatIsoDate(left.getTime());

                boolean valid = true;

                // Measured from this day's start time, not the span's first day, so it shrinks day
                // by day through a multi-day span.
                long duration = right.getTimeInMillis() - left.getTimeInMillis();
                // Example: a span from midnight on the 5th to midnight on the 6th loops over days
                // 5 and 6. Day 5 lasts exactly one day from midnight, so it becomes all-day. On
                // day 6 left lands on the end, the duration is 0 with both at midnight, and no
                // entry is added.
                if (duration == 0 && left.get(Calendar.HOUR_OF_DAY) == 0
                        && left.get(Calendar.MINUTE) == 0 && right.get(Calendar.HOUR_OF_DAY) == 0
                        && right.get(Calendar.MINUTE) == 0) {
                    valid = false;
                }
                else if (
                    duration == TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS) &&
                    left.get(Calendar.HOUR_OF_DAY) == 0 && left.get(Calendar.MINUTE) == 0) {
                    dayEntry.allDay = true;
                }
                else {
                    // Multi-day means the span covers more than one day of this month or was
                    // clipped at a month edge.
                    if (leftDay != rightDay || discardPrevious || discardFollowing) {

                        dayEntry.multiDay = true;

                        // With both edges clipped the month lies wholly inside the span and no
                        // entry is marked first or last. Otherwise only unclipped ends get a flag.
                        if (!discardPrevious || !discardFollowing) {
                            if (discardPrevious) {
                                if (i == rightDay) {
                                    dayEntry.lastDay = true;
                                }
                            }
                            else if (discardFollowing) {
                                if (i == leftDay) {
                                    dayEntry.firstDay = true;
                                }
                            }
                            else {
                                if (i == leftDay) {
                                    dayEntry.firstDay = true;
                                }
                                else if (i == rightDay) {
                                    dayEntry.lastDay = true;
                                }
                            }
                        }
                        // Only multi-day entries get endDateKey; all others leave it null.
                        dayEntry.endDateKey = formatIsoDate(right.getTime());
                    }
                }

                if (valid) {
                    dayEntry.startText = AppUtils.formatTime(left.getTime(), context);
                    dayEntry.endText = AppUtils.formatTime(right.getTime(), context);

                    if (!TextUtils.isEmpty(dayEntry.eventId)) {
                        dayEntry.hasEventId = true;
                    }

                    if (event.getRecurrence() != null) {
                        dayEntry.recurring = true;
                    }

                    // Any source other than "INTERNAL", compared case-insensitively, is marked
                    // external; a null source counts as external too.
                    if (event.getSource() == null
                            || !event.getSource().toUpperCase(Locale.getDefault()).equals("INTERNAL")) {
                        dayEntry.external = true;
                    }

                    event.getSequence();

                    dayEntries.add(dayEntry);
                    // Puts back the list taken or made above; for a new day this is what adds the
                    // key.
                    eventsByDay.put(i, dayEntries);
                }

            }
    }

    /**
     * Names come from DateFormatSymbols for the default locale, while upper-casing uses the stored
     * Context's locale, so that Context must already be set. Day 5 becomes "05".
     */
    private String formatDayTitle(Calendar cal, int i, int monthOfYear) {
        String monthName = DateFormatSymbols.getInstance().getMonths()[monthOfYear];
        // getWeekdays() is indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7, so
        // slot 0 is never used.
        String dayOfWeek = DateFormatSymbols.getInstance().getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)];
        return (dayOfWeek + " " + (i < 10 ? "0" + i : i) + " " + monthName)
                .toUpperCase(context.getResources().getConfiguration().locale);
    }

    /**
     * Calendar months start at 0, hence the +1; day 5 of Calendar month 2 gives "-03-05" after the
     * year, and the year itself is not padded.
     */
    private String formatIsoDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH) + 1;

        String value = year + "-";
        value += (month < 10) ? ("0" + month + "-") : month + "-";
        value += (day < 10) ? ("0" + day) : day;


        return value;
    }

    private int getDaysInMonth(int year, int monthOfYear) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time so only the month and year set here decide the answer;
        // month 1 gives 28 or 29 depending on the year.
        calendar.clear();
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Created on first call and then shared, so the index and Context fields belong to this one
     * object.
     */
    public static PresenceCalendar getInstance() {
        if (instance == null) {
            instance = new PresenceCalendar();
        }
        return instance;
    }

    private PresenceCalendar() {

    }

    /**
     * One row of the day index: the event's text fields, the day's label and key, and flags for
     * how the row sits within its span.
     */
    public class DayEntry {

        public String title;

        public String eventName;
        public String eventId;
        public String description;
        public String location;
        public String startText;
        public String endText;
        public String dateKey;
        /**
         * Year-month-day of the span's end, set only on multi-day entries.
         */
        public String endDateKey;
        public String dayLabel;
        public String highlighted;

        public boolean multiDay = false;
        public boolean lastDay = false;
        public boolean firstDay = false;
        public boolean allDay = false;

        public boolean hasEventId = false;
        public boolean recurring = false;
        public boolean external = false;
        public boolean today = false;
    }
}
