package com.evrizo.mobile.android.calls;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.evrizo.mobile.android.CallerId;
import com.evrizo.mobile.android.CallerIdManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.TransferService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transfer of a phone call by HTTP or DTMF from the dialer, the outbound caller-ID line. */
public class TransferTest extends CallsTestSupport {

    @Before
    public void setUp() throws Exception {
        start();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    @Test
    public void blindAndAttendedHttpTransfersReachTheBackendAndTheAttendedOneIsCancelledFromItsAlert() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        transfer("+15555550103", DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.transfer_done), ShadowToast.getTextOfLatestToast());
        assertFalse(transferLive());

        transfer("+15555550103", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(app.getString(R.string.to_transfer_end_the_call), ((TextView) activity.findViewById(R.id.alert_message)).getText().toString());
        assertTrue(transferLive());
        activity.findViewById(R.id.alert_action).performClick();
        settle();
        assertFalse(transferLive());
        assertFalse(find(root(), app.getString(R.string.to_transfer_end_the_call)).isShown());
    }

    @Test
    public void dtmfTransferDialsTheCodedNumberWithTheNotificationOnlyWhenAttended() throws Exception {
        transfer("+15555550103", DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:*55115555550103", dialed());
        assertFalse(attendedNotification());

        transfer("4612", DialogInterface.BUTTON_NEUTRAL);
        assertEquals("tel:*5524612", dialed());
        assertTrue(attendedNotification());
    }

    @Test
    public void callerIdLinesAreListedAndOneIsSetAndReadBack() throws Exception {
        List<CallerId> lines = new ArrayList<>();
        CallerIdManager.getInstance().fetchCallerIds(callback(lines));
        settleUntil(() -> !lines.isEmpty());
        assertEquals(4, lines.size());
        assertEquals(CallerIdManager.CallerIdType.ACD, lines.get(2).getCategory());

        CallerIdManager.getInstance().updateCallerIdType(lines.get(2).getRank(), lines.get(2).getCategory(), callback(new ArrayList<>()));
        settle();
        List<CallerId> current = new ArrayList<>();
        CallerIdManager.getInstance().fetchCurrentCallerId(callback(current));
        settleUntil(() -> !current.isEmpty());
        assertEquals("+15555550150", current.get(0).getNumber());
        assertEquals("+15555550150 (Support queue)", CallerIdManager.getInstance().formatCallerId(current.get(0), app));
    }

    /** Types the number on the keypad tab, presses transfer and picks the type in the dialog. */
    private void transfer(String number, int typeButton) throws Exception {
        tab(R.string.tab_dialer);
        ((TextView) activity.findViewById(R.id.dialed_number)).setText(number);
        activity.findViewById(R.id.dialer_transfer_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(typeButton).performClick();
        settle();
    }

    private boolean transferLive() throws Exception {
        Boolean[] live = {null};
        TransferService.getInstance().checkTransferEnabled(new TransferService.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                live[0] = result;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        settleUntil(() -> live[0] != null);
        return live[0];
    }

    private String dialed() {
        Intent call = started.remove(started.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    private boolean attendedNotification() {
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (app.getString(R.string.attended_transfer_notification_ticker).equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return true;
            }
        }
        return false;
    }

    private static CallerIdManager.CallerIdCallback callback(List<CallerId> into) {
        return new CallerIdManager.CallerIdCallback() {
            @Override
            public void onSuccess(ArrayList<CallerId> ids) {
                into.addAll(ids);
            }

            @Override
            public void onError(int statusCode, String content) {
            }
        };
    }
}
