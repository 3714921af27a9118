package com.evrizo.mobile.android.calls;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.MeetActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The meetings tab (conferenceEnhanced on, collaboration off): list, details, delete, create, join. */
public class MeetingsTest extends CallsTestSupport {

    @Before
    public void openMeetings() throws Exception {
        start(BackendServer.MEETINGS_CONFIG);
        tab(R.string.tab_meetings);
        settleUntil(() -> find(root(), "Budget review") != null);
    }

    @Test
    public void listsMeetingsUnderDateHeadersAndDeletesOne() throws Exception {
        List<String> rows = rows();
        assertEquals(5, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("2030"));
        assertEquals("Project kickoff", rows.get(1));
        assertEquals("Weekly sync", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).contains("2030") && !rows.get(3).equals(rows.get(0)));
        assertEquals("Budget review", rows.get(4));

        ((View) find(root(), "Budget review").getParent()).performLongClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(() -> find(root(), "Budget review") == null);
        assertEquals(3, rows().size());
        assertFalse(get("").contains("Budget review"));
    }

    @Test
    public void createsAWeeklyMeetingWithAReminder() throws Exception {
        click(root(), app.getString(R.string.event_new));
        settle();
        ((EditText) activity.findViewById(R.id.event_name)).setText("Design review");
        activity.findViewById(R.id.reminder_layout).performClick();
        settle();
        click(dialog(), "10 minutes before");
        settle();
        activity.findViewById(R.id.recurrence_text).performClick();
        settle();
        ((Spinner) dialog().findViewById(R.id.recurrence_frequency)).setSelection(2); // weekly
        ok();
        assertTrue(((TextView) activity.findViewById(R.id.recurrence_text)).getText().toString().startsWith("Every week on "));
        click(root(), app.getString(R.string.event_save));
        settleUntil(() -> find(root(), "Design review") != null);

        assertTrue(find(activity.findViewById(R.id.event_list), "Design review") != null);
        String events = get("");
        assertTrue(events, events.matches("(?s).*\"name\":\"Design review\"[^}]*\"minutesBeforeMeetingReminder\":10[^}]*\"recurringType\":\"WEEKLY\".*"));
    }

    @Test
    public void editsAWeeklyMeetingWithAReminder() throws Exception {
        // Friday 1 March 2030, weekly on Friday: the list's first meeting
        post("{\"name\":\"Retro\",\"dateTimeStart\":\"2030-03-01T10:00:00Z\",\"dateTimeEnd\":\"2030-03-01T11:00:00Z\",\"timeZone\":\"UTC\","
                + "\"recurringType\":\"WEEKLY\",\"interval\":1,\"daysOfWeek\":[\"FR\"],\"minutesBeforeMeetingReminder\":15}");
        controller.pause().resume();
        settleUntil(() -> find(root(), "Retro") != null);
        click(root(), "Retro");
        settleUntil(() -> activity.findViewById(R.id.edit_button) != null && activity.findViewById(R.id.edit_button).isShown());
        click(root(), app.getString(R.string.event_edit));
        settle();
        EditText name = activity.findViewById(R.id.event_name);
        assertEquals("Retro", name.getText().toString());
        name.setText("Retrospective");
        activity.findViewById(R.id.end_time).performClick();
        settle();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        end.updateTime(11, 30);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.recurrence_text).performClick();
        settle();
        ViewGroup days = dialog().findViewById(R.id.recurrence_days); // Sunday first
        assertTrue(((CheckBox) days.getChildAt(5)).isChecked());
        ((CheckBox) days.getChildAt(5)).setChecked(false);
        ((CheckBox) days.getChildAt(1)).setChecked(true);
        ((CheckBox) days.getChildAt(3)).setChecked(true);
        ok();
        click(root(), app.getString(R.string.event_save));
        settleUntil(() -> activity.findViewById(R.id.header_title) != null && find(activity.findViewById(R.id.header_title), "Retrospective") != null);
        assertEquals("Retrospective", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());

        String events = get("");
        for (String field : new String[]{"\"name\":\"Retrospective\"", "\"dateTimeEnd\":\"2030-03-01T11:30:00Z\"",
                "\"minutesBeforeMeetingReminder\":15", "\"daysOfWeek\":[\"MO\",\"WE\"]"}) {
            assertTrue(events, events.contains(field));
        }
        activity.findViewById(R.id.back_button).performClick();
        settle();
        settleUntil(() -> rows().contains("Retrospective"));
        List<String> rows = rows();
        assertTrue(rows.toString(), rows.get(rows.indexOf("Retrospective") - 1).contains("01 MARCH, 2030"));
    }

    @Test
    public void refusesASeriesEndingBeforeItsStart() throws Exception {
        click(root(), app.getString(R.string.event_new));
        settle();
        ((EditText) activity.findViewById(R.id.event_name)).setText("Backwards");
        activity.findViewById(R.id.recurrence_text).performClick();
        settle();
        View form = dialog();
        ((Spinner) form.findViewById(R.id.recurrence_frequency)).setSelection(1); // daily
        form.findViewById(R.id.recurrence_end_date_text).performClick();
        settle();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        click(root(), app.getString(R.string.event_save));
        settle();
        assertEquals(app.getString(R.string.event_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(get("").contains("Backwards"));
    }

    @Test
    public void joinsByWebMeetCallbackAndDialInNumbers() throws Exception {
        Date start = new Date(System.currentTimeMillis() + 5 * 60 * 1000);
        post("{\"name\":\"Stand-up\",\"dateTimeStart\":\"" + AppUtils.formatIsoDate(start) + "\",\"dateTimeEnd\":\""
                + AppUtils.formatIsoDate(new Date(start.getTime() + 900000)) + "\",\"belrazoBinderId\":\"CHAT1\"}");
        controller.pause().resume();
        settleUntil(() -> find(root(), "Stand-up") != null);
        click(root(), "Stand-up");
        settle();
        View details = activity.findViewById(R.id.footer_layout);
        assertTrue(details.isEnabled());

        click(root(), app.getString(R.string.event_join_web_meet));
        settle();
        Intent meet = started.get(started.size() - 1);
        assertEquals(MeetActivity.class.getName(), meet.getComponent().getClassName());
        assertEquals("MEET100004", meet.getStringExtra("meetId"));

        details.performClick();
        settle();
        click(dialog(), app.getString(R.string.join_audio));
        settle();
        assertEquals(app.getString(R.string.callback_in_progress), ShadowToast.getTextOfLatestToast());
        assertTrue(get("?callbacks=true").contains("\"number\":\"+15555550101\",\"eventId\":4"));

        details.performClick();
        settle();
        click(dialog(), app.getString(R.string.show_dial_in_numbers));
        settle();
        String numbers = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(numbers, numbers.startsWith("+15555550190 (US)\n+445555550190 (UK)\n\n") && numbers.contains(app.getString(R.string.meeting_id_title) + " 700004#"));
    }

    /** The texts of the list's rows: a header's date label or a meeting's title. */
    private List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.event_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.title_text);
            rows.add(title.getText().toString());
        }
        return rows;
    }

    private View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void ok() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private String get(String query) throws Exception {
        URL url = new URL(backend.getBaseUrl() + "/api/event/v1/" + query + (query.isEmpty() ? "?" : "&") + "t=" + backend.getTicket());
        try (Scanner s = new Scanner(url.openStream(), StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }

    private void post(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + "/api/event/v1/?t=" + backend.getTicket()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
