package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrizo.mobile.android.data.api.events.mapper.EventViewMapper;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.fragments.RecurrenceOptions;
import com.evrizo.mobile.android.ui.viewmodel.EventViewModel;
import com.evrizo.mobile.android.ui.viewmodel.RecurrenceViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

/** The rules of meetings: occurrences of a series, its description, the organizer's name, "starting soon", the recurrence form's limits. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRulesTest {

    @Test
    public void occurrencesOfASeries() {
        // Monday 4 March 2030: every 2 weeks on Monday and Thursday
        Event weekly = Event.fromJson("{\"dateTimeStart\":\"2030-03-04T09:00:00Z\",\"timeZone\":\"UTC\",\"recurringType\":\"WEEKLY\","
                + "\"interval\":2,\"daysOfWeek\":[\"MO\",\"TH\"],\"recurrenceRangeType\":\"NUMBERED\",\"numberOfOccurrences\":5}");
        assertEquals("2030-03-07T09:00:00Z", AppUtils.formatIsoDate(EventViewMapper.occurrenceDate(weekly, 2)));
        assertEquals("2030-03-21T09:00:00Z", AppUtils.formatIsoDate(EventViewMapper.occurrenceDate(weekly, 4)));
        assertEquals("Every 2 weeks on Monday, Thursday, 5 occurrences", EventViewMapper.formatRecurrence(weekly, true));

        Event lastFriday = Event.fromJson("{\"dateTimeStart\":\"2030-03-04T09:00:00Z\",\"timeZone\":\"UTC\","
                + "\"recurringType\":\"MONTHLY_RELATIVE\",\"daysOfWeek\":[\"FR\"],\"weekPosition\":\"LAST\"}");
        assertEquals("2030-03-29T09:00:00Z", AppUtils.formatIsoDate(EventViewMapper.occurrenceDate(lastFriday, 1)));
        assertEquals("2030-04-26T09:00:00Z", AppUtils.formatIsoDate(EventViewMapper.occurrenceDate(lastFriday, 2)));

        // Friday 8 March 2030, every weekday: the weekend is skipped
        Event weekdays = Event.fromJson("{\"dateTimeStart\":\"2030-03-08T09:00:00Z\",\"timeZone\":\"UTC\","
                + "\"recurringType\":\"DAILY\",\"daysOfWeek\":[\"Weekday\"]}");
        assertEquals("2030-03-11T09:00:00Z", AppUtils.formatIsoDate(EventViewMapper.occurrenceDate(weekdays, 2)));
        assertEquals(null, EventViewMapper.occurrenceDate(Event.fromJson("{\"dateTimeStart\":\"2030-03-08T09:00:00Z\"}"), 2));
    }

    @Test
    public void anOrganizerWithNeitherNameNorIdIsShownWithoutOne() {
        Event event = Event.fromJson("{\"dateTimeStart\":\"2030-03-08T09:00:00Z\",\"organizer\":{}}");
        assertEquals(null, EventViewMapper.map(event).getOrganizer());
    }

    @Test
    public void startingSoonFromTenMinutesBefore() {
        EventViewModel viewModel = new EventViewModel(RuntimeEnvironment.getApplication());
        assertTrue(viewModel.isStartingSoon(new Date(System.currentTimeMillis() + 9 * 60 * 1000)));
        assertTrue(viewModel.isStartingSoon(new Date(System.currentTimeMillis() - 60 * 60 * 1000)));
        assertFalse(viewModel.isStartingSoon(new Date(System.currentTimeMillis() + 11 * 60 * 1000)));
    }

    @Test
    public void recurrenceFormLimitsAndDays() {
        RecurrenceViewModel viewModel = new RecurrenceViewModel(RuntimeEnvironment.getApplication());
        assertEquals(999, viewModel.maxCount(RecurrenceOptions.Frequency.WEEKLY));
        assertEquals(99, viewModel.maxCount(RecurrenceOptions.Frequency.YEARLY));
        assertEquals(RecurrenceOptions.RecurrenceDay.THURSDAY, viewModel.parseDay("TH"));
        assertEquals(RecurrenceOptions.RecurrenceDay.DAY, viewModel.parseDay("Weekday"));
        assertEquals(Arrays.asList("SU"), viewModel.toWeekDayCodes(RecurrenceOptions.RecurrenceDay.SUNDAY));
        assertEquals(29, viewModel.getMonthMaxDays(RecurrenceOptions.Month.FEBRUARY, new GregorianCalendar(2028, 0, 10).getTime()));
        assertEquals(28, viewModel.getMonthMaxDays(RecurrenceOptions.Month.FEBRUARY, new GregorianCalendar(2030, 0, 10).getTime()));
        assertEquals("1", viewModel.defaultIfBlank("  "));
    }
}
