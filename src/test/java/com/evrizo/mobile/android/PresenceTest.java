package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.presence.PresenceCallback;
import com.evrizo.mobile.android.presence.PresenceService;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The own presence from the panel, the now-playing note, a contact's presence and rights, the diversion tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PresenceTest {

    private static final String OWN = "/api/contacts/info/example.test/alice@example.test/presence";

    private BackendServer backend;
    private MainFragmentActivity main;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        main = startConfigured(backend).get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void panelSetsRoleAndTimedActivityWhoseEndIsNotified() throws Exception {
        main.findViewById(R.id.right_handle_button).performClick();
        assertTrue(until(() -> text(R.id.presence_activity).equals("Available")));
        clickItem(R.id.presence_role_list, 1);
        assertTrue(until(() -> text(R.id.presence_role).equals("Support")));

        ((EditText) main.findViewById(R.id.presence_minutes_input)).setText("1");
        clickItem(R.id.presence_activity_list, 2);
        assertTrue(until(() -> text(R.id.presence_activity).equals("In a meeting")));
        String presence = get(backend, OWN);
        assertTrue(presence, presence.contains("\"meeting\"") && presence.contains("\"support\"") && !presence.contains("never"));

        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).size());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.notification_presence_expired),
                shadowOf(notifications).getNotification(123887).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void nowPlayingBroadcastSetsTheNote() throws Exception {
        app().sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("artist", "The Band").putExtra("album", "Live").putExtra("track", "Opening"));
        assertTrue(until(() -> get(backend, OWN).contains("Opening - Live by The Band")));
    }

    @Test
    public void contactPresenceIsReadForAnIdWithASpaceAfterFailedFetches() throws Exception {
        String id = "eve stone@example.test";
        String ticket = AppPreferences.getInstance().getString(AppPreferences.PrefKey.Ticket, "");
        AppPreferences.getInstance().setString(AppPreferences.PrefKey.Ticket, "");
        AppPreferences.getInstance().flush();
        AtomicBoolean noTicket = new AtomicBoolean();
        PresenceService.getInstance().refreshIfStale(id, app(), callback(new AtomicBoolean(), noTicket));
        assertTrue(until(noTicket::get));
        AppPreferences.getInstance().setString(AppPreferences.PrefKey.Ticket, ticket);
        AppPreferences.getInstance().flush();
        int port = backend.getPort();
        backend.stop();
        AtomicBoolean failed = new AtomicBoolean();
        PresenceService.getInstance().refreshIfStale(id, app(), callback(new AtomicBoolean(), failed));
        assertTrue(until(failed::get));
        backend = BackendServer.start(port);
        AtomicBoolean noted = new AtomicBoolean();
        PresenceService.getInstance().updateNote(id, "On site", app(), callback(noted, new AtomicBoolean()));
        assertTrue(until(noted::get));
        ContentValues row = new ContentValues();
        row.put("id", id);
        app().getContentResolver().insert(ContactsProvider.contactsUri, row);

        AtomicBoolean read = new AtomicBoolean();
        PresenceService.getInstance().refreshIfStale(id, app(), callback(read, new AtomicBoolean()));
        assertTrue(until(read::get));
        try (Cursor c = app().getContentResolver().query(ContactsProvider.rawContactsUri, new String[]{"note", "act_id"}, "id = ?", new String[]{id}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("On site", c.getString(0));
            assertEquals("available", c.getString(1));
        }
    }

    @Test
    public void presenceSettingsTabSetsAContactsRights() throws Exception {
        assertTrue(until(() -> count(ContactsProvider.contactsUri) == 2));
        main.showTab(8);
        until(() -> false, 300);
        ListView contacts = (ListView) main.findViewById(R.id.presence_settings_contacts);
        assertEquals("Bob Baker", contacts.getAdapter().getItem(0));
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        until(() -> false, 300);
        assertEquals("PresenceSettingsFragment", shown().getClass().getSimpleName());
        Spinner audio = (Spinner) main.findViewById(R.id.presence_right_audio);
        assertTrue(until(() -> "LIMITED".equals(String.valueOf(audio.getSelectedItem()))));

        audio.setSelection(ContactsManager.PresenceAccesRight.FULL.ordinal());
        ((Spinner) main.findViewById(R.id.presence_right_screen)).setSelection(ContactsManager.PresenceAccesRight.NONE.ordinal());
        main.findViewById(R.id.presence_rights_save).performClick();
        assertTrue(until(() -> text(R.id.presence_rights_status).equals(main.getString(R.string.presence_rights_saved))));
        assertEquals("{\"rights\":{\"audio\":\"FULL\",\"video\":\"LIMITED\",\"chat\":\"LIMITED\",\"screen\":\"NONE\"}}",
                get(backend, "/api/contacts/info/example.test/bob@example.test/rights"));
    }

    @Test
    public void diversionTabSetsAnActivityWithItsDiversion() throws Exception {
        main.showTab(9);
        until(() -> false, 300);
        ListView list = (ListView) main.findViewById(R.id.diversion_list);
        assertEquals("Reception", list.getAdapter().getItem(6));
        clickItem(R.id.diversion_list, 3);
        assertTrue(until(() -> get(backend, OWN).contains("\"lunch\"")));
        assertTrue(get(backend, OWN).contains("\"diversion\":\"+15555550191\""));
    }

    private static PresenceCallback callback(AtomicBoolean done, AtomicBoolean failed) {
        return new PresenceCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure() {
                failed.set(true);
            }
        };
    }

    private int count(Uri uri) {
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private void clickItem(int listId, int index) {
        ListView list = (ListView) main.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
