package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.evrizo.mobile.android.presence.PresenceCalendar;
import com.evrizo.mobile.android.presence.PresenceEvent;
import com.evrizo.mobile.android.presence.Recurrence;
import com.evrizo.mobile.android.presence.RecurrenceInstance;
import com.evrizo.mobile.android.rx.services.shortcuts.model.Availability;
import com.evrizo.mobile.android.rx.services.shortcuts.model.DiversionMode;
import com.evrizo.mobile.android.rx.services.shortcuts.model.DurationType;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutDTO;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The scheduled-presence month calendar and the presence shortcut's JSON. */
@RunWith(RobolectricTestRunner.class)
public class PresenceModelTest {

    @Test
    public void monthIndexListsParcelledSingleAndRecurringEventsOnTheirDays() {
        ArrayList<PresenceEvent> events = new ArrayList<PresenceEvent>();
        events.add(event("2027-03-10T09:00:00Z", "2027-03-10T11:00:00Z"));
        events.add(event("2027-03-20T12:00:00Z", "2027-03-22T12:00:00Z"));
        events.add(event("2027-04-02T12:00:00Z", "2027-04-02T13:00:00Z"));
        events.add(event("2026-03-15T12:00:00Z", "2026-03-15T13:00:00Z"));
        PresenceEvent weekly = event("2027-03-01T12:00:00Z", "2027-03-01T13:00:00Z");
        weekly.setRecurrence(new Recurrence(1, null, 0x2A));
        weekly.setInstances(new ArrayList<RecurrenceInstance>(Arrays.asList(instance("01", false), instance("03", true), instance("05", false))));
        events.add(weekly);
        ArrayList<PresenceEvent> parcelled = new ArrayList<PresenceEvent>();
        for (PresenceEvent event : events) {
            Parcel parcel = Parcel.obtain();
            event.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            parcelled.add(PresenceEvent.CREATOR.createFromParcel(parcel));
        }

        Map<Integer, ArrayList<PresenceCalendar.DayEntry>> days = PresenceCalendar.getInstance()
                .buildMonthIndex(parcelled, RuntimeEnvironment.getApplication(), 2027, 2);
        assertEquals("[1, 5, 10, 20, 21, 22]", days.keySet().toString());
        assertEquals(true, days.get(5).get(0).recurring);
        assertEquals("2027-03-10", days.get(10).get(0).dateKey);
        assertNull(days.get(10).get(0).endDateKey);
        assertEquals("2027-03-20", days.get(20).get(0).dateKey);
        assertEquals("2027-03-22", days.get(20).get(0).endDateKey);
        assertEquals(true, days.get(20).get(0).firstDay);
    }

    @Test
    public void shortcutSurvivesJsonBothWays() {
        ShortcutDTO shortcut = new ShortcutDTO();
        shortcut.setName("Lunch break");
        shortcut.setActivityId("lunch");
        shortcut.setAvailability(Availability.DoNotDisturb);
        shortcut.setDurationType(DurationType.Minutes);
        shortcut.setDurationMinutes(45);
        shortcut.setDiversionPhoneNumber("+15555550191");
        shortcut.setDiversionMode(DiversionMode.SetDiversion);

        String json = shortcut.toJson();
        ShortcutDTO back = new Gson().fromJson(json, ShortcutDTO.class);
        assertEquals(shortcut.toString(), back.toString());
        assertEquals(DurationType.Minutes, back.getDurationType());
        assertEquals(DiversionMode.SetDiversion, back.getDiversionMode());
        assertEquals(json, back.toJson());
    }

    private static PresenceEvent event(String start, String end) {
        PresenceEvent event = new PresenceEvent();
        event.setStartDate(start);
        event.setEndDate(end);
        event.setSource("INTERNAL");
        return event;
    }

    private static RecurrenceInstance instance(String day, boolean cancelled) {
        RecurrenceInstance instance = new RecurrenceInstance();
        instance.setStart("2027-03-" + day + "T12:00:00Z");
        instance.setEnd("2027-03-" + day + "T13:00:00Z");
        instance.setCancelled(cancelled);
        return instance;
    }
}
