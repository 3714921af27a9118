package com.evrizo.mobile.android.calls;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.CallbackCallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1, C2, S6: a dialled number or a tel: link takes the emergency, VoIP, native or callback path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CallsTestApplication.class)
public class DialTest {
    private static final String[] PHONE = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    private CallsTestSupport app;

    @Before
    public void start() throws Exception {
        app = new CallsTestSupport();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void dialledNumberIsAVoipCallOnTheCallScreen() throws Exception {
        app.voipOn().dial("+15555550102");
        Call call = CallsTestSupport.onlyCall();
        assertEquals("+15555550102", call.getRemoteNumber());
        assertNotNull(CallsTestSupport.find(app.callScreen().getView(), "+15555550102"));
        CallsTestSupport.idle(2000);
        assertEquals(Call.CallStates.Connected, call.getCallState());
    }

    @Test
    public void emergencyNumberGoesToTheSystemDialerEvenWithVoip() throws Exception {
        app.voipOn().dial("112");
        assertEquals(0, CallsTestSupport.engine().getCallService().getCalls().size());
        assertCalled(Intent.ACTION_DIAL, "112");
    }

    @Test
    public void withoutVoipTheNumberIsANativeCall() throws Exception {
        shadowOf(app.app).grantPermissions(PHONE);
        app.dial("+15555550103");
        assertCalled(Intent.ACTION_CALL, "+15555550103");
    }

    @Test
    public void callbackSetupAsksTheBackendToCallBackButNotWithoutNetwork() throws Exception {
        shadowOf(app.app).grantPermissions(PHONE);
        app.setting(R.string.settings_calls, R.string.settings_call_setup);
        CallsTestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "By callback");
        app.dial("+15555550103");
        Intent callback = app.started.remove(0);
        assertEquals(CallbackCallActivity.class.getName(), callback.getComponent().getClassName());
        CallbackCallActivity screen = Robolectric.buildActivity(CallbackCallActivity.class, callback).setup().get();
        app.settle();
        assertEquals(app.app.getString(R.string.callback_in_progress),
                ((TextView) screen.findViewById(R.id.callback_status)).getText().toString());
        assertTrue(backend("/api/calls/example.test/alice/callback").contains("\"+15555550103\""));

        shadowOf((ConnectivityManager) app.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.dial("+15555550104");
        assertCalled(Intent.ACTION_CALL, "+15555550104");
    }

    @Test
    public void telLinkCallsDirectly() throws Exception {
        shadowOf(app.app).grantPermissions(PHONE);
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+15555550102")));
        app.settle();
        assertCalled(Intent.ACTION_CALL, "+15555550102");
    }

    @Test
    public void grantingThePhonePermissionPlacesTheParkedCall() throws Exception {
        app.dial("+15555550103");
        assertEquals(0, app.started.size());
        assertEquals(4, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        shadowOf(app.app).grantPermissions(PHONE);
        app.activity.onRequestPermissionsResult(4, PHONE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        app.settle();
        assertCalled(Intent.ACTION_CALL, "+15555550103");
    }

    private void assertCalled(String action, String number) {
        Intent intent = app.started.remove(app.started.size() - 1);
        assertEquals(action, intent.getAction());
        assertEquals("tel:" + Uri.encode(number), intent.getDataString());
    }

    private String backend(String path) throws Exception {
        try (InputStream in = new URL(app.backend.getBaseUrl() + path + "?t=" + app.backend.getTicket()).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
