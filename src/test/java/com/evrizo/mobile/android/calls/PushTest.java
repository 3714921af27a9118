package com.evrizo.mobile.android.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ChatStore;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.firebase.FirebaseMessageReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** F1: the push messages FirebaseMessageReceiver gets: a new token, a chat push, a VoIP push. */
public class PushTest extends CallsTestSupport {

    private FirebaseMessageReceiver receiver() {
        return Robolectric.buildService(FirebaseMessageReceiver.class).create().get();
    }

    private RemoteMessage push(String from, String... data) {
        return new RemoteMessage(data(from, data));
    }

    private static Bundle data(String from, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return bundle;
    }

    /**
     * Hands a high-priority push to the app as the platform does (a c2dm RECEIVE broadcast, which the
     * library's receiver hands on by starting the app's MESSAGING_EVENT service) and runs that service.
     */
    private void broadcast(Bundle data) throws Exception {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtras(data));
        settleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(FirebaseMessageReceiver.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private RemoteMessage voipPush(String callId) {
        return push(app.getString(R.string.gcm_defaultSenderId), "callId", callId, "remoteNumber", "+15555550102", "displayName", "Bob Baker");
    }

    @Test
    public void aNewTokenReachesTheEngineAndTheChatSdk() throws Exception {
        start();
        settleUntil(ChatClient::isLinked);
        receiver().onNewToken("token-2");
        assertEquals("token-2", engine().getConfiguration().getPushToken());
        assertEquals("token-2", ChatStore.getInstance().getPushToken());
    }

    @Test
    public void aChatPushRaisesANotificationWhoseTapOpensTheChat() throws Exception {
        start();
        settleUntil(ChatClient::isLinked);
        Chat chat = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getAllChats().get(0);
        broadcast(data("chat-sender", "notification_type", "100", "user_id", "alice@example.test",
                "board_id", chat.getId(), "board_name", "Sales team", "message", "Bob: new price list"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        settleUntil(() -> shadowOf(notifications).getNotification(123880) != null);
        Notification notification = shadowOf(notifications).getNotification(123880);
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        controller.pause();
        controller.newIntent(tap);
        controller.resume();
        settleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("chat") != null);
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("chat");
        assertEquals(chat.getId(), shown.getArguments().getString("chatId"));
    }

    @Test
    public void aVoipPushWakesTheEngineAndTheCallRings() throws Exception {
        start();
        voipOn();
        engine().simulateSignedOut(EngineListener.SingingOutReason.SignoutReasonPasswordExpired);
        engine().simulatePushedCall("call-8", "+15555550102", "Bob Baker");
        settle();
        assertNull(onlyCall());
        receiver().onMessageReceived(voipPush("call-8"));
        settleUntil(() -> callScreen() != null);
        assertTrue(engine().isLoggedIn());
        assertNotNull(callScreen());
        assertEquals("+15555550102", onlyCall().getRemoteNumber());
    }

    @Test
    public void aVoipPushUnderWifiOnlyWithoutWifiRejectsTheCall() throws Exception {
        start();
        voipOn();
        ListPreference policy = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference("voip_network_policy");
        if (policy.callChangeListener("1")) { // Wi-Fi only; the device is on mobile data
            policy.setValue("1");
        }
        receiver().onMessageReceived(voipPush("call-9"));
        String instance = app.getSharedPreferences("EngineSettings", Context.MODE_PRIVATE).getString("server/instance", null);
        settleUntil(() -> rejected().contains("call-9"));
        assertTrue(rejected().contains("{\"callId\":\"call-9\",\"instance\":\"" + instance + "\"}"));
        assertNull(onlyCall());
    }

    private String rejected() {
        try (InputStream in = new URL(backend.getBaseUrl() + "/api/calls/rejected?t=" + backend.getTicket()).openStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }
}
