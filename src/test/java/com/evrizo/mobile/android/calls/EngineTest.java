package com.evrizo.mobile.android.calls;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.backend.BackendServer;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine signs in and out with the VoIP setting; its state shows in the action bar and on the left handle. */
public class EngineTest extends CallsTestSupport {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void voipSettingSignsInAndOut() throws Exception {
        assertFalse(engine().isLoggedIn());
        assertEquals("", subtitle());
        voipOn();
        assertTrue(engine().isLoggedIn());
        assertEquals(app.getString(R.string.voip_status_voip), subtitle());
        assertEquals(R.drawable.handle_voip_available, handle());

        setting(R.string.settings_voip, R.string.settings_voip_disabled);
        controller.pause().resume();
        settle();
        assertFalse(engine().isLoggedIn());
        assertEquals("", subtitle());
        assertEquals(R.drawable.handle_voip_unavailable, handle());
    }

    @Test
    public void disabledUserIsReportedAsAnAlert() throws Exception {
        voipOn();
        engine().simulateSignedOut(EngineListener.SingingOutReason.SignoutReasonUserDisabled);
        settle();
        assertEquals(app.getString(R.string.voip_status_unavailable), subtitle());
        assertEquals(R.drawable.handle_voip_unavailable, handle());
        EvrizoAlertsManager.Alert alert = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            alert = EvrizoAlertsManager.ALERT_ACTION.equals(intent.getAction()) ? (EvrizoAlertsManager.Alert) intent.getParcelableExtra("Alert") : alert;
        }
        assertEquals(app.getString(R.string.http_warning_701), alert.message);
    }

    @Test
    public void secondSetupLinkForAnotherUserThenVoipOnSignsInAsThatUser() throws Exception {
        voipOn();
        File data = File.createTempFile("user-config", ".json");
        String alice = new String(Files.readAllBytes(Paths.get("stubs", BackendServer.DEFAULT_CONFIG)), StandardCharsets.UTF_8);
        Files.write(data.toPath(), alice.replace("\"userId\": \"alice\"", "\"userId\": \"bob\"").getBytes(StandardCharsets.UTF_8));
        BackendServer second = BackendServer.start(0, data.getPath());
        try {
            controller.newIntent(setupLink(second));
            assertEquals("the link asks first", backend.getBaseUrl(), AppPreferences.getInstance().getString(AppPreferences.PrefKey.ServerAddress, ""));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settleUntil(() -> "bob".equals(AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserName, "")));
            voipOn();
            assertTrue(engine().isLoggedIn());
            assertEquals("bob", engine().getConfiguration().getDeviceActivationInfo().getUserName());
        } finally {
            second.stop();
            data.delete();
        }
    }

    private String subtitle() {
        CharSequence subtitle = activity.getSupportActionBar().getSubtitle();
        return subtitle == null ? "" : subtitle.toString();
    }

    private int handle() {
        return shadowOf(((ImageView) activity.findViewById(R.id.left_handle_button)).getDrawable()).getCreatedFromResId();
    }
}
