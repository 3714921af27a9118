/*
 * Holds the start and end calendars of an event being created and keeps them in step with the
 * bound Event's ISO strings and the binding's text fields. init supplies the context and listener,
 * and setBinding and setTimeZone must run before refreshTimes, which fills a missing start or end
 * with defaults. Each pick from the date and time pickers goes through adjustTimes, which moves
 * the other bound to keep a workable span. The pick is then written back to the Event, the display
 * is redrawn and the listener is notified. isEventValid checks the start against now or a fixed
 * date, and against the recurrence end date.
 */
package com.evrizo.mobile.android.ui.viewmodel;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModel;

import com.codetroopers.betterpickers.timezonepicker.TimeZoneInfo;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.data.api.events.mapper.EventViewMapper;
import com.evrizo.mobile.android.binding.CreateEventFragmentBinding;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceEndType;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.rx.services.events.model.ReminderOffset;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CreateEventViewModel extends ViewModel {

    /**
     * Told of schedule changes through notifyListener and of note changes by the note dialog; set
     * to null in onCleared.
     */
    private EventChangeListener listener;
    private CreateEventFragmentBinding binding;
    private Context themedContext;
    private Context context;
    private TimeZoneInfo zoneInfo;
    /**
     * Start and end start out as the device's current time. refreshTimes replaces them with
     * calendars parsed from the Event in the chosen zone, or with defaults.
     */
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    /**
     * When set, isEventValid accepts a start at or after the earlier of this date and now, instead
     * of requiring a future start.
     */
    private Date fixedDate = null;

    public interface EventChangeListener {
        void onScheduleChanged();

        void onNoteChanged();
    }

    private Context getThemedContext() {
        // Built on first use after each init, so it wraps the context passed to the latest init.
        if (themedContext == null) {
            themedContext = new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light);
        }
        return themedContext;
    }

    /**
     * Compares calendar days only. A start day after the recurrence end date's day is invalid, and
     * an empty end date always passes. Needs a binding and a time zone.
     */
    private boolean isTimeRangeValid() {
        if (!TextUtils.isEmpty(binding.getEvent().getEndDate())) {

            Calendar now = AppUtils.parseCalendarInZone(binding.getEvent().getDateTimeStart(), zoneInfo.mTzId);
            AppUtils.clearTimeOfDay(now);

            Calendar end = AppUtils.parseCalendarInZone(binding.getEvent().getEndDate(), zoneInfo.mTzId);
            AppUtils.clearTimeOfDay(end);

            if (now.after(end)) {
                return false;
            }
        }
        return true;
    }

    public void setBinding(CreateEventFragmentBinding binding){

        this.binding = binding;
    }

    public void setTimeZone(TimeZoneInfo zoneInfo, String timeZone) {
        this.zoneInfo = zoneInfo;
    }

    /**
     * Parses an existing start in the chosen zone. Otherwise it rounds the held calendar up to the
     * next half hour and writes it to the Event, so the Event has a start afterwards.
     */
    private void initStartTime() {
        if (binding.getEvent().getDateTimeStart() != null) {
            startCalendar = AppUtils.parseCalendarInZone(binding.getEvent().getDateTimeStart(), zoneInfo.mTzId);
        } else {
            startCalendar = roundUp30Minutes(startCalendar);
            binding.getEvent().setDateTimeStart(AppUtils.formatIsoDate(startCalendar.getTime()));
        }
    }

    // Moves the calendar forward to the next half hour
    private Calendar roundUp30Minutes(Calendar cal) {
        int minutes = cal.get(Calendar.MINUTE);

        // Always moves forward, even when already on a boundary: minute 10 adds 20 to reach :30,
        // and minute 30 adds 30 to reach the next hour.
        cal.add(Calendar.MINUTE, 30 - (minutes % 30));
        cal.set(Calendar.SECOND, 0);
        return cal;
    }

    private void initEndTime() {
        if (binding.getEvent().getDateTimeEnd() != null) {
            endCalendar = AppUtils.parseCalendarInZone(binding.getEvent().getDateTimeEnd(), zoneInfo.mTzId);
        } else {
            // A missing end defaults to one hour after the start, which is why refreshTimes calls
            // initStartTime first.
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + 3600000L);

            binding.getEvent().setDateTimeEnd(AppUtils.formatIsoDate(endCalendar.getTime()));
        }
    }

    /**
     * Logs the start and the same instant converted from the chosen zone to the device zone; no
     * state changes.
     */
    public void logTimes(){
        Logger2.log("CreateEventViewModel",AppUtils.formatIsoCalendar(startCalendar) + " , "+zoneInfo.mTzId);
        TimeZone tz = TimeZone.getTimeZone(zoneInfo.mTzId);
        TimeZone def = TimeZone.getDefault();
        Date currentTime = startCalendar.getTime();
        Date asPerUserTime = AppUtils.convertTimeZone(currentTime, tz, def);
        Logger2.log("CreateEventViewModel","After conversion " + AppUtils.formatIsoLocal(asPerUserTime));
    }

    /**
     * Rewrites the start and end fields and the time zone label, then recomputes the end date from
     * the occurrence count, then sets the recurrence text after that end date has been updated.
     */
    private void refreshDisplay() {
        updateDateFields();
        updateTimeFields();
        updateRecurrenceText();
        setEndDateToLastOccurrence(binding.getEvent());
        binding.recurrenceText.setText(describeRecurrence());
    }

    /**
     * Rebuilds both calendars from the Event or from defaults and fills every field. Unlike
     * refreshDisplay, it does not recompute the end date from occurrences.
     */
    public void refreshTimes(){
        initStartTime();
        initEndTime();

        binding.endTime.setText(formatTime(false));
        binding.startTime.setText(formatTime(true));
        binding.endDate.setText(formatDate(false));
        binding.startDate.setText(formatDate(true));
        updateRecurrenceText();
        binding.recurrenceText.setText(describeRecurrence());
        logTimes();
    }

    public void showNoteDialog(){
        // The themed context gives the dialog the light AppCompat theme. OK copies the note to the
        // field, the Event and the listener; Cancel changes nothing.
        final EditText input = new EditText(getThemedContext());
        if (!TextUtils.isEmpty(binding.getEvent().getNote())) {
            input.setText(binding.getEvent().getNote());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getThemedContext());
        builder.setTitle(EvrizoApplication.getInstance().getString(R.string.Note));
        builder.setView(input);

        builder.setPositiveButton(EvrizoApplication.getInstance().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String note = String.valueOf(input.getText());
                binding.noteText.setText(note);
                binding.getEvent().setNote(note);
                listener.onNoteChanged();
            }
        });
        builder.setNegativeButton(EvrizoApplication.getInstance().getString(R.string.button_cancel), null);
        builder.create().show();
    }

    public String formatDate(boolean isStartDate) {
        Calendar cal = isStartDate ? startCalendar : endCalendar;
        // Weekday abbreviation followed by the locale's medium date, taken from the chosen
        // calendar.
        return DateFormat.format("EEE", cal.getTime()) + ", " + DateFormat.getMediumDateFormat(context).format(cal.getTime());
    }

    public String formatTime(boolean isStartTime) {
        Calendar cal = isStartTime ? startCalendar : endCalendar;
        return DateFormat
                .getTimeFormat(context)
                .format(cal.getTime());
    }

    public void showDatePicker(boolean isStartDate) {
        // Captures the held calendar itself, so adjustTimes gets the value from before the change
        // as original.
        final Calendar calendar = isStartDate ? startCalendar : endCalendar;

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePickerDialog = new DatePickerDialog(getThemedContext(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {

                Logger2.log("amk","Selected Date is : Year: "+year+ " Month: "+month + " Day: "+day);

                // A copy of the target with only year, month and day replaced, so its clock time
                // is kept.
                Calendar cal = Calendar.getInstance();
                cal.setTime(calendar.getTime());
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);

                adjustTimes(calendar, cal, isStartDate, true);

                // A start change may also move the end inside adjustTimes, so both strings are
                // written; an end change writes only the end.
                if (isStartDate) {
                    binding.getEvent().setDateTimeStart(AppUtils.formatIsoDate(startCalendar.getTime()));
                    binding.getEvent().setDateTimeEnd(AppUtils.formatIsoDate(endCalendar.getTime()));
                } else {
                    binding.getEvent().setDateTimeEnd(AppUtils.formatIsoDate(endCalendar.getTime()));
                }

                refreshDisplay();

                com.codetroopers.betterpickers.Utils.getPulseAnimator(isStartDate ? binding.startDate : binding.endDate, 0.95f, 1.05f).start();

                notifyListener();
            }
        }, year, month, day);

        Date now = new Date();
        // The earliest selectable day is the earlier of the current start and now, so a start that
        // is already in the past stays selectable.
        long currentTime = startCalendar.getTime().before(now)? startCalendar.getTimeInMillis() : now.getTime();

        mDatePickerDialog.getDatePicker().setMinDate(currentTime);

        mDatePickerDialog.show();
    }

    public Calendar getStartCalendar() {
        return startCalendar;
    }

    public Calendar getEndCalendar() {
        return endCalendar;
    }

    /**
     * Span limit of 35,100,000 ms, which is 9 hours 45 minutes, between start and end.
     */
    private long getMaxLeadMillis() {
        return 35100000L;
    }

    private int getDefaultDurationMinutes() {
        return 60;
    }

    public void showTimePicker(boolean isStartTime) {

        final Calendar target = isStartTime ? startCalendar : endCalendar;
        int mMinute = target.get(Calendar.MINUTE);
        int mHour = target.get(Calendar.HOUR_OF_DAY);
        TimePickerDialog mTimePickerDialog = new TimePickerDialog(getThemedContext(), new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int min) {

                // Copies the target and replaces only hour and minute, keeping its date.
                Calendar cal = Calendar.getInstance();
                cal.setTime(target.getTime());
                cal.set(Calendar.MINUTE, min);
                cal.set(Calendar.HOUR_OF_DAY, hour);

                adjustTimes(target, cal, isStartTime, false);

                if (isStartTime) {
                    binding.getEvent().setDateTimeStart(AppUtils.formatIsoDate(startCalendar.getTime()));
                    binding.getEvent().setDateTimeEnd(AppUtils.formatIsoDate(endCalendar.getTime()));
                } else {
                    binding.getEvent().setDateTimeEnd(AppUtils.formatIsoDate(endCalendar.getTime()));
                }

                refreshDisplay();

                com.codetroopers.betterpickers.Utils.getPulseAnimator(isStartTime ? binding.startTime : binding.endTime, 0.95f, 1.05f).start();

                notifyListener();
            }
        }, mHour, mMinute, DateFormat.is24HourFormat(EvrizoApplication.getInstance()));

        mTimePickerDialog.show();
    }

    /**
     * Applies newTime to the start or the end and repairs the other bound. durationMinutes holds
     * milliseconds: the span before the change. The end is repaired when it is not after the start
     * or when the span exceeds getMaxLeadMillis. Example: start 10:00, end 11:00, new start 14:00.
     * The one-hour span is kept because the end is not after 14:00, so the end moves to 15:00.
     */
    private void adjustTimes(Calendar original, Calendar newTime, boolean isStartTime, boolean isDate) {

        long durationMinutes = 0;
        boolean endAfterTarget;

        boolean changeEndDate = false;

        // endAfterTarget is measured against the new start before startCalendar is overwritten.
        if (isStartTime) {
            durationMinutes = endCalendar.getTimeInMillis() - original.getTimeInMillis();
            endAfterTarget = endCalendar.getTime().after(newTime.getTime());

            long eTime = endCalendar.getTimeInMillis();
            long tTime = newTime.getTimeInMillis();

            startCalendar.setTime(newTime.getTime());

        } else {
            durationMinutes = original.getTimeInMillis() - startCalendar.getTimeInMillis();
            long sTime = startCalendar.getTimeInMillis();
            long tTime = newTime.getTimeInMillis();

            endAfterTarget = newTime.getTime().after(startCalendar.getTime());

            // Flags an end moved to an earlier day, judged by year or day of year. That flag
            // selects the one-hour default below instead of keeping the old span.
            if ( original.get(Calendar.YEAR) > newTime.get(Calendar.YEAR) ||
                    original.get(Calendar.DAY_OF_YEAR) > newTime.get(Calendar.DAY_OF_YEAR)) {
                changeEndDate = true;
            }

            endCalendar.setTime(newTime.getTime());
        }

        // True while the span is at most the limit, including a zero or negative span. It is false
        // only when the end lies more than 9 h 45 min after the start.
        boolean endAfterStart = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis() > getMaxLeadMillis() ? false : true;

        // Both conditions hold. A changed start pulls the end along by the old span, or by 60
        // minutes if that span was not positive; a changed end is kept.
        if (endAfterStart && endAfterTarget) {

            if (endCalendar.getTime().equals(startCalendar.getTime())) {
                endCalendar.add(Calendar.MINUTE, 5);
            } else if (isStartTime) {

                if (durationMinutes <= 0) {
                    durationMinutes = TimeUnit.MINUTES.toMillis(getDefaultDurationMinutes());
                }

                endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + durationMinutes);
            }
        } else {

            // The end is not after the start. Example of an end time moved earlier: start 09:00
            // and new end 08:00 give end = 09:00 + 60 min = 10:00.
            if (!endAfterTarget) {

                if (isDate || isStartTime) {

                    if (changeEndDate) {
                        Calendar endCal = Calendar.getInstance();
                        endCal.setTimeInMillis(startCalendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(getDefaultDurationMinutes()));

                        // With a 23:30 start, 60 minutes would cross midnight, so the end becomes
                        // 23:35 instead.
                        if (endCal.get(Calendar.DAY_OF_YEAR) != startCalendar.get(Calendar.DAY_OF_YEAR)) {
                            // keep the end on the start's day
                            endCal.setTimeInMillis(startCalendar.getTimeInMillis());
                            endCal.add(Calendar.MINUTE, 5);
                        }
                        endCalendar.setTime(endCal.getTime());

                    } else {
                        // keep the previous duration
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + durationMinutes);
                    }
                } else {
                    endCalendar.setTime(startCalendar.getTime());
                    endCalendar.add(Calendar.MINUTE, getDefaultDurationMinutes());
                }
            }

            // The span is too long. A date change restores the old span. An end time change clamps
            // the end to start plus the limit and shows a warning toast: start 09:00 with a new
            // end of 20:00 becomes 18:45.
            if (!endAfterStart) {

                if (isDate) {

                    if (durationMinutes <= 0) {
                        durationMinutes = TimeUnit.MINUTES.toMillis(getDefaultDurationMinutes());
                    }

                    endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + durationMinutes);
                    if (!isStartTime) { // end date changed
                        EvrizoAlertsManager.getInstance().showToastRes(R.string.meeting_time_warning, Toast.LENGTH_LONG);
                    }
                }
                else { // time changed

                    if (isStartTime) {
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + durationMinutes);
                    } else {
                        EvrizoAlertsManager.getInstance().showToastRes(R.string.meeting_time_warning, Toast.LENGTH_LONG);
                        long endTime = startCalendar.getTimeInMillis() + getMaxLeadMillis();
                        endCalendar.setTimeInMillis(endTime);
                    }
                }
            }

        }
    }

    /**
     * Read from the context passed to init, so init must have run.
     */
    public String[] getReminderOptions() {
        return context.getResources().getStringArray(R.array.reminder_time);
    }

    /**
     * Offsets that match one of the six ReminderOffset values map to entries 1 to 6, and anything
     * else maps to entry 0, so the array needs at least seven entries.
     */
    public String reminderLabel(int offset) {
        String[] reminderOptions = getReminderOptions();
        switch (ReminderOffset.fromMinutes(offset)) {

            case FIVE:
                return reminderOptions[1];
            case TEN:
                return reminderOptions[2];
            case FIFTEEN:
                return reminderOptions[3];
            case TWENTY:
                return reminderOptions[4];
            case TWENTY_FIVE:
                return reminderOptions[5];
            case THIRTY:
                return reminderOptions[6];
            default:
                return reminderOptions[0];
        }
    }

    public String describeRecurrence() {

        // A non-recurring event shows a fixed never-ends string; other events are formatted by the
        // mapper from the Event.
        if (binding.getEvent().getRecurringType() == RecurringType.NONE) {

            return context.getString(R.string.presence_activity_never_ends);
        } else {

            return EventViewMapper.formatRecurrence(binding.getEvent(), true);
        }
    }

    private void updateDateFields() {

        binding.startDate.setText(formatDate(true));
        binding.startTime.setText(formatTime(true));
    }

    private void updateTimeFields() {

        binding.endDate.setText(formatDate(false));
        binding.endTime.setText(formatTime(false));
    }

    private void setReminderVisible(boolean visible) {

        binding.reminderLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the zone's display name and its GMT label into the time zone field.
     */
    private void updateRecurrenceText() {

        binding.timeZoneText.setText(zoneInfo.mDisplayName + ", " +
                zoneInfo.getGmtDisplayName(context));
    }

    /**
     * Acts only for an event with a recurrence range, a known zone and a non-empty end date. The
     * end date keeps its day but takes the start's hour, minute, second and millisecond. Example:
     * a 09:30 start and an end date at 00:00 give the same end day at 09:30.
     */
    public void syncEventTimes(Event event) {

        if (event != null && event.getRecurrenceRangeType() != RecurrenceEndType.NONE) {
            String zoneId = zoneInfo != null ? zoneInfo.mTzId : "";

            if (!TextUtils.isEmpty(event.getEndDate()) &&
                    !TextUtils.isEmpty(zoneId)) {
                Calendar endCal = AppUtils.parseCalendarInZone(event.getEndDate(), zoneId);

                Calendar startCal = AppUtils.parseCalendarInZone(event.getDateTimeStart(), zoneId);
                endCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
                endCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
                endCal.set(Calendar.SECOND, startCal.get(Calendar.SECOND));
                endCal.set(Calendar.MILLISECOND, startCal.get(Calendar.MILLISECOND));
                // Formats in the same zone that the parsing above used.
                event.setEndDate(AppUtils.formatIsoInZone(endCal, zoneId));
            }
        }
    }

    public void setEndDateToLastOccurrence(Event event) {


        // Needs a positive occurrence count. The end date becomes the day of the occurrence with
        // that number, and syncEventTimes then gives it the start's clock time.
        if (event != null && event.getNumberOfOccurrences() > 0) {

            Date lastOccurrence = EventViewMapper.occurrenceDate(event, event.getNumberOfOccurrences());

            if (lastOccurrence != null) {
                Calendar lastDay = Calendar.getInstance();
                lastDay.setTime(lastOccurrence);
                // The time of day is cleared here. When a recurrence range and zone are set,
                // syncEventTimes then copies the start's clock time back in.
                AppUtils.clearTimeOfDay(lastDay);
                event.setEndDate(AppUtils.formatIsoDate(lastDay.getTime()));
                syncEventTimes(event);
            }
        }

    }



    /**
     * Valid only when the start is late enough and isTimeRangeValid holds; false when
     * startCalendar is null. It also shows the reminder layout only when the range check fails,
     * and it needs a time zone to be set.
     */
    public boolean isEventValid(){

        boolean dateValid = false;
        boolean timeRangeValid = false;

        if (startCalendar != null) {

            TimeZone thisZone = TimeZone.getDefault();
            TimeZone otherZone = TimeZone.getTimeZone(zoneInfo.mTzId);

            // Reads the start as a time in the chosen zone and shifts it to the device zone before
            // comparing it with now.
            Date startTime = AppUtils.convertTimeZone(startCalendar.getTime(), otherZone, thisZone);


            if (fixedDate != null) {
                // the start may not lie before the earlier of now and the fixed date
                Date limit = new Date();
                if (fixedDate.before(limit)) {
                    limit = fixedDate;
                }
                dateValid = startTime.equals(limit) || startTime.after(limit);
            } else {
                // Without a fixed date, the start must be strictly after the current time.
                dateValid = !(startTime.getTime() <= System.currentTimeMillis());
            }

            timeRangeValid = isTimeRangeValid();

            setReminderVisible(!timeRangeValid);
        }


        return timeRangeValid && dateValid;
    }

    /**
     * Drops the listener, binding and contexts. Methods that use them need init and setBinding
     * again afterwards.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        listener = null;
        binding = null;
        themedContext = null;
        context = null;
    }

    public void setFixedDate(Date fixedDate){
        this.fixedDate = fixedDate;
    }

    private void notifyListener(){
        if (listener != null) {
            listener.onScheduleChanged();
        }
    }


    /**
     * Clearing themedContext makes getThemedContext rebuild it from this new context.
     */
    public void init(Context context, EventChangeListener listener) {
        this.context = context;
        this.listener = listener;
        this.themedContext = null;
    }


}
