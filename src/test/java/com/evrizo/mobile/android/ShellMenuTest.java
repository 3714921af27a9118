package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The sliding-menu shell, its tabs, the presence panel, the handles, settings and the back stack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ShellMenuTest {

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
    public void eachMenuTabOpensItsScreen() throws Exception {
        List<String> screens = Arrays.asList("HomeFragment", "ContactsFragment", "GroupsFragment", "DialerFragment",
                "VoicemailFragment", "VoicemailFragment", "MessagesFragment", "CollaborationFragment", "CallRecordingFragment",
                "PresenceSettingsFragment", "ActivityDiversionFragment", "SettingsFragment", "AboutFragment",
                "WebViewFragment", "WebViewFragment", "WebViewFragment");
        List<String> titles = menuTitles(main);
        for (int i = 0; i < titles.size(); i++) {
            main.findViewById(R.id.left_handle_button).performClick();
            assertTrue(main.getSlidingMenu().isMenuShowing());
            clickMenuItem(main, titles.get(i));
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            assertEquals(screens.get(i), shown().getClass().getSimpleName());
            assertTrue(titles.get(i), shown().isResumed());
            assertEquals(titles.get(i), main.getSupportActionBar().getTitle());
            assertTrue(!main.getSlidingMenu().isMenuShowing());
        }
        // tab 10 (meetings) is left out of the menu while collaboration is on; the menu's listener call opens it
        main.showTab(10);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals("EventsFragment", shown().getClass().getSimpleName());
    }

    @Test
    public void presencePanelShowsAndSetsTheOwnActivityAndNote() throws Exception {
        main.findViewById(R.id.right_handle_button).performClick();
        assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
        // the own presence the backend holds
        assertTrue(until(() -> text(R.id.presence_activity).equals("Available")));
        ListView activities = (ListView) main.findViewById(R.id.presence_activity_list);
        int busy = 1;
        assertEquals("Busy", activities.getAdapter().getItem(busy));

        activities.performItemClick(activities.getAdapter().getView(busy, null, activities), busy, busy);
        assertTrue(until(() -> text(R.id.presence_activity).equals("Busy")));
        ((EditText) main.findViewById(R.id.presence_note_input)).setText("Back at 3");
        main.findViewById(R.id.presence_note_button).performClick();
        assertTrue(until(() -> text(R.id.presence_note).equals("Back at 3")));

        String presence = get(backend, "/api/contacts/info/example.test/alice@example.test/presence");
        assertTrue(presence, presence.contains("\"busy\"") && presence.contains("Back at 3"));
        assertEquals("Busy", text(R.id.presence_availability));
        assertEquals(main.getString(R.string.handle_presence_busy), main.findViewById(R.id.right_handle_button).getContentDescription());
    }

    @Test
    public void settingsEntryOpensItsDetailAndBackReturnsToSettings() throws Exception {
        main.showTab(5);
        until(() -> false, 300);
        clickText(shown().getView(), main.getString(R.string.settings_calls));
        until(() -> false, 300);
        assertEquals("SettingsDetailFragment", shown().getClass().getSimpleName());
        assertTrue(((androidx.preference.PreferenceFragmentCompat) shown()).findPreference("CallSetup") != null);

        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        until(() -> false, 300);
        assertEquals("SettingsFragment", shown().getClass().getSimpleName());
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Clicks the clickable view that holds this text, as a user does. */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
