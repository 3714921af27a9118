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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A dialled number or a tel: link takes the emergency, VoIP, native or callback path. */
public class DialTest extends CallsTestSupport {
    private static final String[] PHONE = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void dialledNumberIsAVoipCallOnTheCallScreen() throws Exception {
        voipOn();
        dial("+15555550102");
        Call call = onlyCall();
        assertEquals("+15555550102", call.getRemoteNumber());
        assertTrue(find(callScreen().getView(), "+15555550102").isShown());
        idle(2000);
        assertEquals(Call.CallStates.Connected, call.getCallState());
    }

    @Test
    public void emergencyNumberGoesToTheSystemDialerEvenWithVoip() throws Exception {
        voipOn();
        tab(R.string.tab_dialer);
        for (String key : new String[] {"1", "1", "2"}) {
            click(activity.findViewById(R.id.bottom_bar), key); // typed on the keys that show these digits
        }
        activity.findViewById(R.id.call_button).performClick();
        settle();
        assertEquals(0, engine().getCallService().getCalls().size());
        assertCalled(Intent.ACTION_DIAL, "112");
    }

    @Test
    public void withoutVoipTheNumberIsANativeCall() throws Exception {
        shadowOf(app).grantPermissions(PHONE);
        dial("+15555550103");
        assertCalled(Intent.ACTION_CALL, "+15555550103");
    }

    @Test
    public void callbackSetupAsksTheBackendToCallBackButNotWithoutNetwork() throws Exception {
        shadowOf(app).grantPermissions(PHONE);
        setting(R.string.settings_calls, R.string.settings_call_setup);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "By callback");
        dial("+15555550103");
        Intent callback = started.remove(0);
        assertEquals(CallbackCallActivity.class.getName(), callback.getComponent().getClassName());
        TextView status = Robolectric.buildActivity(CallbackCallActivity.class, callback).setup().get().findViewById(R.id.callback_status);
        settleUntil(() -> status.getText().length() > 0);
        assertEquals(app.getString(R.string.callback_in_progress), status.getText().toString());
        URL callbacks = new URL(backend.getBaseUrl() + "/api/calls/example.test/alice/callback?t=" + backend.getTicket());
        assertTrue(new Scanner(callbacks.openStream(), "UTF-8").useDelimiter("\\A").next().contains("\"+15555550103\""));

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dial("+15555550104");
        assertCalled(Intent.ACTION_CALL, "+15555550104");
    }

    @Test
    public void telLinkCallsDirectly() throws Exception {
        shadowOf(app).grantPermissions(PHONE);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+15555550102")));
        settle();
        assertCalled(Intent.ACTION_CALL, "+15555550102");
    }

    @Test
    public void grantingThePhonePermissionPlacesTheParkedCall() throws Exception {
        dial("+15555550103");
        assertEquals(0, started.size());
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(PHONE);
        activity.onRequestPermissionsResult(4, PHONE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        assertCalled(Intent.ACTION_CALL, "+15555550103");
    }

    private void assertCalled(String action, String number) {
        Intent intent = started.remove(started.size() - 1);
        assertEquals(action, intent.getAction());
        assertEquals("tel:" + Uri.encode(number), intent.getDataString());
    }
}
