/*
 * Handles Firebase Cloud Messaging token refreshes and incoming pushes. A new token goes to the
 * engine if one already exists and to the Belrazo chat manager, either unchanged or replaced by a
 * token fetched for a configured sender id. Each incoming push is logged, copied into an Intent
 * and split: Belrazo messages are checked against enablement and the last signed-in user before a
 * notification may be shown. Other pushes from the app's own sender, with auto sign-in on, either
 * cancel the call on the server by HTTP DELETE when the Wi-Fi-only policy cannot be met, or are
 * posted to the main thread, where the engine is woken and resumed or the push is passed to the
 * push notification manager.
 */
package com.evrizo.mobile.android.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrazo.sdk.notification.NotificationHelper;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.firebase.PushNotificationManager;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectioServiceImpl;
import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.BelrazoManager;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.engine.EngineManager;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FirebaseMessageReceiver extends FirebaseMessagingService {

    private SharedPreferences lastUserPrefs;

    public FirebaseMessageReceiver() {
        super();
        // Preferences holding the last signed-in user, used to drop Belrazo pushes that belong to
        // another account.
        lastUserPrefs = EvrizoApplication.getInstance().getSharedPreferences("last_user", Context.MODE_PRIVATE);
    }

    /**
     * The token is forwarded only if the engine instance already exists; otherwise this call drops
     * it.
     */
    private void sendPushToken(String token) {
        Context ctx = getApplicationContext();
        if (EngineFactory.hasInstance(ctx))
            EngineFactory.getInstance(ctx).setPushToken(token);
    }

    /**
     * Returns false when Belrazo is disabled or the helper rejects the message; otherwise accepts
     * only a user_id equal to the stored last user id.
     */
    private boolean isValidBelrazoIntent(Intent intent) {
        if (!BelrazoManager.isEnabled()) {
            return false;
        }

        if (!NotificationHelper.isValidBelrazoMessage(intent))
            return false;

        // Without stored preferences, every structurally valid Belrazo message is accepted.
        if (lastUserPrefs != null) {
            String userId = intent.getStringExtra("user_id");
            String lastUserId = lastUserPrefs.getString("userId", null);
            Logger2.debug("FirebaseMessageReceiver", "user_id : " + userId + " , last_user_id  : " + lastUserId);
            // TextUtils.equals treats two nulls as equal, so a push without user_id matches when
            // no last user id is stored.
            return TextUtils.equals(userId, lastUserId);
        } else {
            return true;
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendPushToken(token);
        Logger2.verbose("NEW_TOKEN", "voip token : " + token);
        // AppPreferences is initialized with this service's context before the sender id is read
        // from it.
        AppPreferences.getInstance().init(this);
        final String sender_id = AppPreferences.getInstance().getString(AppPreferences.PrefKey.BelrazoPushSenderId, "");
        if (!TextUtils.isEmpty(sender_id)) {
            // generate own app's push token
            String chatToken = null;
            try {
                // Fetches a token scoped to the configured sender with the "FCM" scope; this
                // blocks on the network and can throw IOException.
                chatToken = FirebaseInstanceId.getInstance().getToken(sender_id, "FCM");
                BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).setPushToken(chatToken);
                Logger2.info("NEW_TOKEN", "chat token : " + chatToken);
            } catch (IOException e) {
                // On failure no chat token is set, so the chat manager keeps whatever token it had
                // before.
                e.printStackTrace();
            }
        } else {
            BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).setPushToken(token);
            Logger2.info("NEW_TOKEN", "chat token same as voip : " + token);
        }
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        Logger2.debug("FirebaseMessageReceiver", "Push Message Received : " + message.toString());

        logPushMessage(message);

        Intent intent = new Intent();
        Map<String, String> data = message.getData();
        // Copies the data payload into intent extras, because the Belrazo helpers inspect an
        // Intent.
        for (String key: data.keySet()) {
            intent.putExtra(key, data.get(key));
        }

        if (NotificationHelper.isBelrazoMessage(intent)) {
            String title = NotificationHelper.getNotificationMessageText(this, intent);
            // Pre-processing runs before validation and regardless of its outcome; its return
            // value is only logged.
            boolean handled = NotificationHelper.preProcessMXNotification(intent);
            boolean isValidBelrazoNotification = isValidBelrazoIntent(intent);
            Logger2.debug("FirebaseMessageReceiver", "handled : " + handled + " , title : " + title + " , isValidBelrazoNotification : " + isValidBelrazoNotification);
            // A notification needs both a valid Belrazo intent and a non-empty text.
            if(isValidBelrazoNotification && !TextUtils.isEmpty(title)){
                int type = NotificationHelper.getValidNotificationType(intent);
                Logger2.info("FirebaseMessageReceiver", "Here comes a notification: type=" + type + ", title=" + title);
                // Only types 100 and 200 raise a notification; other valid types are logged and
                // dropped.
                if (type == 100 || type == 200) {
                    showNotification(title, intent);
                }
            } else {
                Logger2.error("FirebaseMessageReceiver", "Ignore invalid remote notification.");
            }
        } else {
            final SharedPreferences engineSettings = getSharedPreferences("EngineSettings", Context.MODE_PRIVATE);
            final EngineManager storage = EvrizoApplication.getInstance().getStorage();
            // Non-Belrazo pushes are honored only with auto sign-in and only from the app's own
            // sender id.
            if (storage.getEngine().isAutoSignIn()
                    && TextUtils.equals(message.getFrom(),
                    getString(R.string.gcm_defaultSenderId))) {
                Logger2.info("FirebaseMessageReceiver", "Got push: " + message.getSentTime() + ":" + System.currentTimeMillis());
                // When the Wi-Fi-only policy cannot be met, the call is cancelled on the server
                // instead of being rung locally.
                if (shouldCancelIncomingCall()) {
                    Logger2.info("FirebaseMessageReceiver", "shouldCancelIncomingVoIPCall");
                    String callId = message.getData().get("callId");
                    String deviceId = engineSettings.getString("server/instance", null);
                    // Gives a URL of the form
                    // <server>/api/calls/<callId>/mvoip/sip-instances/<deviceId>?t=<ticket>&jsonver=2,
                    // with callId from the push data and the device id from the engine settings.
                    Uri uri = Uri.parse(AppPreferences.getInstance().getString(AppPreferences.PrefKey.ServerAddress, ""))
                            .buildUpon()
                            .appendPath("api")
                            .appendPath("calls")
                            .appendPath(callId)
                            .appendPath("mvoip")
                            .appendPath("sip-instances")
                            .appendPath(deviceId)
                            .appendQueryParameter("t", AppPreferences.getInstance().getString(AppPreferences.PrefKey.Ticket, ""))
                            .appendQueryParameter("jsonver", "2")
                            .build();
                    // Success and failure are only logged; the call is not retried.
                    Request<String> request = new StringRequest(Request.Method.DELETE, uri.toString(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger2.info("FirebaseMessageReceiver", "Cancelled VoIP call");
                        }
                    }, new Response.ErrorListener(){
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger2.error("FirebaseMessageReceiver", "Failed to cancel VoIP call");
                        }
                    });
                    // Caching is turned off for this DELETE before it is added to the queue
                    // returned by getCache().
                    request.setShouldCache(false);
                    ((EvrizoApplication)getApplication()).getCache().add(request);
                } else {
                    // Handling of the push is posted through runOnMain so the engine and telecom
                    // work runs there.
                    EvrizoApplication.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            handleIncomingPush(message);
                        }
                    });
                }
            }
        }
    }

    /**
     * With the telecom connection service disabled, the device is woken if needed and the engine
     * is resumed; otherwise the push goes to PushNotificationManager only if it accepts the
     * message, and is ignored if not.
     */
    private void handleIncomingPush(final RemoteMessage message) {
        if (!TelecomConnectioServiceImpl.isEnabled(getApplicationContext())) {
            PowerManager pm = (PowerManager) this.getSystemService(this.POWER_SERVICE);
            // The wake lock is taken only when the screen is not interactive; the 10-second
            // timeout releases it without an explicit release call.
            if (pm != null && !pm.isInteractive()) {
                // Wake the device and keep it awake for up to 10 seconds
                Logger2.info("FirebaseMessageReceiver", "Acquiring WakeLock");
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, " evrizo:incomingCallWakeLock");
                if (wl != null) {
                    wl.acquire(10 * 1000);
                }
            }
            // Forcibly resume the engine
            final EngineManager storage = EvrizoApplication.getInstance().getStorage();
            // Engine state is synced before forceResume so the resume works on the current engine.
            storage.syncEngineState();
            Logger2.debug("FirebaseMessageReceiver", "forceResume");
            storage.getEngine().forceResume();
        }
        else if (PushNotificationManager.shouldHandlePush(message)){
            Runnable task = new Runnable() {
                public void run() {
                    PushNotificationManager.getHandler().handlePush(getApplication(), message);
                }
            };
            EvrizoApplication.runOnMain(task);
        }
    }

    /**
     * True only when Wi-Fi is not connected and the stored policy is WifiOnly; with no stored
     * policy the default WifiAndMobile makes this false.
     */
    private boolean shouldCancelIncomingCall() {
        return !AppUtils.isWifiConnected(getApplication())
        && AppPreferences.getInstance().getInt(AppPreferences.PrefKey.NetworkPolicy,
                NetworkService.NetworkPolicy.WifiAndMobile.getValue())
            == NetworkService.NetworkPolicy.WifiOnly.getValue();
    }

    /**
     * Writes the data pairs and the send time as one line, for example "callId : 42 , Sent time :
     * <date>"; the engine log also records whether the device is in doze mode, but only when the
     * storage and its logger exist.
     */
    private void logPushMessage(RemoteMessage message) {
        if (message != null) {
            Map<String, String> data = message.getData();
            StringBuilder logBuilder = new StringBuilder();
            for (Map.Entry entry : data.entrySet()) {
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                logBuilder.append(key).append(" : ").append(value).append(" , ");
            }

            String dateTimeStr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).format(new Date(message.getSentTime()));
            logBuilder.append("Sent time : ").append(dateTimeStr);

            EngineManager storage = EvrizoApplication.getInstance().getStorage();
            String logStr = logBuilder.toString();
            Logger2.debug("FirebaseMessageReceiver", logStr);
            if (storage != null && storage.getEngineLogger() != null) {
                storage.getEngineLogger().logInfoAtTime(logStr, "PushMessage", System.currentTimeMillis());
                PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
                storage.getEngineLogger().logInfoAtTime("DozeMode: " + powerManager.isDeviceIdleMode(), "", System.currentTimeMillis());
            }

        }
    }

    /**
     * Opens MainFragmentActivity with all push extras plus ntype 12; the content text is the board
     * name when present, otherwise the app label, and the message text appears as the inbox line
     * and sub text.
     */
    private void showNotification(String title, Intent intent) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Intent mainIntent = new Intent(this, MainFragmentActivity.class);
        String sub = getString(this.getApplicationInfo().labelRes);
        if (intent != null) {
            mainIntent.putExtras(intent);
            if(intent.hasExtra("board_name"))
                sub = intent.getStringExtra("board_name");
        }
        mainIntent.putExtra("ntype", 12);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a tap opens the
        // extras of the latest push.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // prepare notification channels before pushing any
        NotificationHelper2.getInstance(getApplicationContext()).createChannels();
        
        // build notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                "evrizo_app_notifications_channel");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setContentText(sub);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(title);
        notificationBuilder.setStyle(inboxStyle);
        notificationBuilder.setSubText(title);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setDefaults(4);

        notificationBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
                + R.raw.evrizo_noti));
        notificationBuilder.setContentIntent(pendingIntent);
        
        // Shown only when both the general and IM notification settings are on (both default to
        // true); the fixed id 123880 makes each new notification replace the previous one.
        if (AppPreferences.getInstance().getBoolean(
                AppPreferences.PrefKey.Notification, true)
                && AppPreferences.getInstance().getBoolean(
                        AppPreferences.PrefKey.NotificationIM, true))
            notificationManager.notify(123880, notificationBuilder.build());
    }
}
