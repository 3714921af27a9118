package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.history.CommunicationHistorySync;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.fragments.VoicemailFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** History sync, the history and voicemail tabs with badges, the voicemail and missed-call notifications and their taps. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private BackendServer backend;
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity main;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        controller = startConfigured(backend);
        main = controller.get();
        // back in the app once configured: it fetches the log
        controller.pause().resume();
        assertTrue(until(() -> rows("1") == 4 && launcherBadge() == 2));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void syncStoresTheLogAndEditsReachTheBackend() throws Exception {
        // the voicemail hides the missed call it stands for and takes its start
        assertEquals(1, rows("itemId = 7 AND hidden = 1"));
        assertEquals(1, rows("itemId = 8 AND startTime = '2025-01-06T10:05:00Z'"));
        // a new item comes with the next sync, fetched since the newest stored one (an older one dropped here stays out)
        app().getContentResolver().delete(CommunicationHistoryProvider.CONTENT_URI, "itemId = 5", null);
        long added = logMissedCall("Erin Evans");
        CommunicationHistorySync.syncAll(app());
        assertTrue(until(() -> rows("itemId = " + added) == 1));
        assertEquals(0, rows("itemId = 5"));

        CommunicationHistorySync.markPlayed(app(), "8");
        CommunicationHistorySync.deleteItems(app(), "6");
        CommunicationHistorySync.deleteUpToLatest(app(), "MISSED_CALL");
        assertTrue(until(() -> rows("1") == 1));
        assertEquals(1, rows("itemId = 8 AND data5 = 'true'"));
        String log = get(backend, "/api/communicationlog/example.test/alice");
        assertEquals(1, JsonParser.parseString(log).getAsJsonObject().getAsJsonObject("communicationLog")
                .getAsJsonArray("historyItems").size());
        assertTrue(log, log.contains("\"isPlayed\":true"));
    }

    @Test
    public void historyAndVoicemailTabsListTheirFoldersWithBadges() throws Exception {
        // the launcher badge counted the unseen missed call and the unplayed voicemail
        main.showTab(4);
        assertTrue(until(() -> list().getCount() == 3));
        assertEquals("Missed (1)", ((Button) main.findViewById(R.id.history_folder_missed)).getText().toString());
        main.findViewById(R.id.history_folder_missed).performClick();
        assertTrue(until(() -> list().getCount() == 2));
        // showing the missed calls marks them seen, on the backend too
        assertTrue(until(() -> "Missed".equals(((Button) main.findViewById(R.id.history_folder_missed)).getText().toString())));
        assertTrue(until(() -> get(backend, "/api/communicationlog/example.test/alice?itemType=MISSED_CALL").contains("\"isSeen\":false") == false));
        // a long press deletes an item
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        assertTrue(until(() -> list().getCount() == 1));

        main.showTab(12);
        assertTrue(until(() -> list().getCount() == 1 && text(list(), 0).equals("Dave Dietrich")));
        assertEquals("Inbox (1)", ((Button) main.findViewById(R.id.history_folder_main)).getText().toString());
        // opening the voicemail plays its recording and marks it played
        list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
        assertEquals("https://example.test/voicemail/8.wav", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(until(() -> "Inbox".equals(((Button) main.findViewById(R.id.history_folder_main)).getText().toString())));
        assertTrue(until(() -> launcherBadge() == 0));
    }

    @Test
    public void newVoicemailAndMissedCallRaiseTheirNotificationsWhoseTapsOpenTheirTabs() throws Exception {
        notifications().cancelAll();
        // a voicemail left for a new missed call
        long call = logMissedCall("Erin Evans");
        JsonObject voicemail = new JsonObject();
        voicemail.addProperty("itemType", "VOICEMAIL");
        voicemail.addProperty("callItemId", call);
        voicemail.addProperty("isPlayed", false);
        JsonObject item = new JsonObject();
        item.add("voicemail", voicemail);
        backend.getCommunicationLog().add(item);
        controller.pause().resume();
        tap(notification(123883));
        assertTrue(until(() -> shown() instanceof VoicemailFragment && shown().getArguments().getBoolean("voicemail")));

        logMissedCall("Frank Fischer");
        controller.pause().resume();
        Notification missed = notification(123884);
        assertTrue(shadowOf(missed).getContentText().toString().contains("missed call"));
        tap(missed);
        assertTrue(until(() -> shown() instanceof VoicemailFragment && !shown().getArguments().getBoolean("voicemail")));
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** The count of the last launcher badge the app broadcast. */
    private static int launcherBadge() {
        int count = -1;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count = "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()) ? intent.getIntExtra("badge_count", -1) : count;
        }
        return count;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification(int id) throws Exception {
        assertTrue(until(() -> shadowOf(notifications()).getNotification(id) != null));
        return shadowOf(notifications()).getNotification(id);
    }

    /** Taps a notification: the system starts what it holds, which reaches the running main screen. */
    private void tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Logs a new unseen missed call on the backend, as its telephony does. */
    private long logMissedCall(String name) {
        JsonObject call = new JsonObject();
        call.addProperty("itemType", "MISSED_CALL");
        call.addProperty("isSeen", false);
        call.addProperty("startTime", "2025-01-07T08:00:00Z");
        call.addProperty("displayName", name);
        call.addProperty("number", "+15555550105");
        JsonObject item = new JsonObject();
        item.add("call", call);
        return backend.getCommunicationLog().add(item);
    }

    private static int rows(String selection) {
        try (Cursor c = app().getContentResolver().query(CommunicationHistoryProvider.CONTENT_URI, null,
                selection + " AND IFNULL(sync_state, '') != 'deleted'", null, null)) {
            return c.getCount();
        }
    }

    private ListView list() {
        return (ListView) shown().getView().findViewById(R.id.history_list);
    }

    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
