package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.AppPreferences.PrefKey;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.NotConfiguredActivity;
import com.evrizo.mobile.android.ui.OnboardingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** App start, setup by link, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSetupTest {

    private BackendServer backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void unconfiguredAppOpensTheNotConfiguredScreen() throws Exception {
        MainFragmentActivity main = launch(null).get();

        assertEquals(NotConfiguredActivity.class.getName(), nextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void setupLinkStoresTheSessionSignsInAndOpensTheOnboardingOnce() throws Exception {
        backend = BackendServer.start(0);

        MainFragmentActivity main = launch(AppStart.setupLink(backend)).get();

        assertTrue(until(main::isFinishing));
        assertEquals(OnboardingActivity.class.getName(), nextStartedActivity());
        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals(backend.getBaseUrl(), prefs.getString(PrefKey.ServerAddress, null));
        assertEquals(backend.getTicket(), prefs.getString(PrefKey.Ticket, null));
        assertEquals("robolectric", prefs.getString(PrefKey.ticket_bound_to_device, null));
        // the backend answered the config only to the stored ticket: the user's identity is its answer
        assertEquals("alice", prefs.getString(PrefKey.UserName, null));
        assertEquals("Alice Example", prefs.getString(PrefKey.UserDisplayName, null));
    }

    @Test
    public void mainScreenWarnsWhenTheNetworkGoesAndClearsTheWarningWhenItComesBack() throws Exception {
        backend = BackendServer.start(0, BackendServer.BASIC_CONFIG);
        startConfigured(backend);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> false, 200);
        EvrizoAlertsManager.Alert alert = lastAlert().getParcelableExtra("Alert");
        assertEquals(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name(), alert.key);
        assertEquals(app().getString(R.string.notification_no_network), alert.message);
        assertFalse("the main screen's own check at resume is persistent, the listener's warning not", alert.persistent);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        until(() -> false, 200);
        assertTrue(lastAlert().getBooleanExtra("remove", false));
    }

    private static Intent lastAlert() {
        List<Intent> sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (EvrizoAlertsManager.ALERT_ACTION.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no alert was sent");
    }
}
