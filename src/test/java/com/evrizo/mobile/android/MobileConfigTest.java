package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.AppPreferences.PrefKey;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The mobile config sets the Feature* preferences and the user's values, and the menu follows the flags. */
@RunWith(RobolectricTestRunner.class)
public class MobileConfigTest {

    private static final String CONFIG = "{\"mobileconfig\":{\"userId\":\"alice\",\"domain\":\"example.test\","
            + "\"features\":[{\"name\":\"mobileVoIP\",\"enabled\":\"true\"}],"
            + "\"ucAnalyticsPortalUrl\":\"https://example.test/analytics\","
            + "\"userconfig\":{\"sms-allowed\":true,\"activities\":[{\"id\":\"busy\",\"name\":\"Busy\",\"available\":false}]}}}";

    private BackendServer backend;
    private BackendServer second;

    @After
    public void stopBackends() {
        for (BackendServer server : new BackendServer[]{backend, second}) {
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    public void secondConfigWithOtherFlagsShowsOtherTabs() throws Exception {
        backend = BackendServer.start(0);
        ActivityController<MainFragmentActivity> controller = startConfigured(backend);
        MainFragmentActivity main = controller.get();
        main.findViewById(R.id.left_handle_button).performClick();

        assertEquals(Arrays.asList("Home", "Contacts", "Groups", "Keypad", "History", "Voicemail", "Messages", "Collaboration",
                "Call recording", "Presence settings", "Activity diversion", "Settings", "About", "Analytics portal", "Legal", "Privacy"),
                menuTitles(main));
        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("*55", prefs.getString(PrefKey.TransferPrefix, null));
        assertTrue(prefs.isEmergencyNumber("112") && prefs.isEmergencyNumber("911"));
        assertEquals(6, UserConfigManager.getInstance().getActivityList().size());
        assertEquals(3, UserConfigManager.getInstance().getRoleList().size());

        second = BackendServer.start(0, BackendServer.BASIC_CONFIG);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AppStart.setupLink(second))).setClassName(main, main.getClass().getName()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> !prefs.getBoolean(PrefKey.FeatureCollaboration, true)));
        until(() -> false, 300);

        assertEquals(Arrays.asList("Home", "Contacts", "Keypad", "History", "Voicemail", "Messages", "Settings", "About",
                "Analytics portal", "Legal", "Privacy"), menuTitles(main));
    }

    @Test
    public void featureWithoutEnabledAndASingleWrappedRoleDoNotStopTheRest() throws Exception {
        UserConfigManager.getInstance().parseConfig(new JSONObject("{\"mobileconfig\":{\"userId\":\"alice\",\"domain\":\"example.test\","
                + "\"features\":[{\"name\":\"commLog\"},{\"name\":\"mobileVoIP\",\"enabled\":\"true\"}],"
                + "\"userconfig\":{\"roles\":{\"role\":{\"id\":\"r1\",\"name\":\"Sales\"}}}}}"));

        assertTrue(AppPreferences.getInstance().getBoolean(PrefKey.FeatureVoip, false));
        assertEquals("r1", UserConfigManager.getInstance().getRoleList().get(0).getId());
    }

    @Test
    public void configStoresTheValuesThatFollowItsMidwayFlush() throws Exception {
        UserConfigManager.getInstance().parseConfig(new JSONObject(CONFIG));

        assertEquals("alice", AppPreferences.getInstance().getString(PrefKey.UserName, null));
        assertEquals("https://example.test/analytics", AppPreferences.getInstance().getString(PrefKey.AnalyticsPortalUrl, null));
    }

    @Test
    public void configEndsAnOpenBatchToStoreItsValuesAndOpensItAgain() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.beginBatch();

        UserConfigManager.getInstance().parseConfig(new JSONObject(CONFIG));

        assertTrue(prefs.isBatching());
        assertEquals("alice", prefs.getString(PrefKey.UserName, null));
        assertTrue(prefs.getBoolean(PrefKey.FeatureVoip, false));
    }

    @Test
    public void batchReportsNoChangeForAnUnchangedValueAfterStoredFlags() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        UserConfigManager.getInstance().parseConfig(new JSONObject(CONFIG));

        prefs.beginBatch();
        prefs.setString(PrefKey.AnalyticsPortalUrl, "https://example.test/analytics");

        assertFalse(prefs.flush());
    }
}
