/*
 * Builds and posts the app's status notifications and in-call notifications through the system
 * NotificationManager. One lazily created instance holds the context, two channels (a sounding one
 * and a low-importance silent one), a per-call avatar bitmap cache and a SharedPreferences-backed
 * store of call-log ids. showNotification maps an integer type to a fixed notification id, small
 * icon and channel after checking user preferences. Missed-call (7) and voice-mail (8)
 * notifications share static counters that notifyMissedCallsAndVoicemails adds to and
 * cancelNotification resets. buildCallNotification returns an ongoing call notification whose
 * buttons broadcast answer, decline or hang-up intents, with its large icon taken from the cache
 * filled by cacheAvatar.
 */
package com.evrizo.mobile.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class NotificationHelper2 {
    /**
     * Created by the first getInstance call; every later call returns it and ignores the context
     * it is given.
     */
    private static NotificationHelper2 instance = null;
    /**
     * Maps call id to avatar bitmap; stays null until cacheAvatar first runs, so every reader
     * checks for null.
     */
    private HashMap<String, Bitmap> avatarCache = null;
    private HistoryStore historyStore = null;
    private Context context;
    private NotificationManager notificationManager;
    private NotificationChannel soundChannel;
    private NotificationChannel silentChannel;

    /**
     * Static counters survive as long as the class is loaded, not just the instance; their sum
     * becomes the badge number and they are reset only by cancelNotification types 7 and 8.
     */
    private static int missedCallCount = 0;
    private static int voiceMailCount = 0;
    /**
     * showNotification returns early for any type contained here.
     */
    private Vector<Integer> notifiedIds;

    private NotificationHelper2(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        historyStore = new HistoryStore(this.context);
        notifiedIds = new Vector<>();
        // Channels are created before any builder refers to them by channel id.
        createChannels();
    }

    /**
     * Builds one call-screen button; the receiver gets the ntype, voipActionType and callId
     * extras.
     */
    private NotificationCompat.Action createCallAction(String callID, int actionTpye) {
        Intent intent = new Intent(context, MainFragmentActivity.VoipNotificationsActionReceiver.class);
        // A data URI unique per call keeps each Intent unequal under Intent.filterEquals, so an
        // earlier PendingIntent is not matched by its intent alone.
        intent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ntype", 10);
        intent.putExtra("voipActionType", actionTpye);
        intent.putExtra("callId", callID);

        // 100 = answer, 101 = decline, 102 = hang up
        int icon_id = R.drawable.ic_s_content_decline;
        int string_id = 0;
        // Only 100 gets the call icon; 101 and 102 keep the decline icon, so 102 yields the
        // decline icon with the hang-up label. Any other value leaves string_id at 0 and sets icon
        // 0.
        if (actionTpye == 100) {
            icon_id = R.drawable.ic_s_content_call;
            string_id = R.string.answer;
        } else if (actionTpye == 101) {
            string_id = R.string.decline;
        } else if (actionTpye == 102) {
            string_id = R.string.hang_up;
        } else {
            icon_id = 0;
        }
        // The request code is the action type, so answer, decline and hang-up get separate
        // PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras, including callId, of one
        // that already exists.
        PendingIntent answerAction = PendingIntent.getBroadcast(context, actionTpye, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action(icon_id, context.getResources().getString(string_id), answerAction);
    }

    public HistoryStore getHistory() {
        // The constructor already creates the store, so this branch runs only if the field has
        // been set to null.
        if (historyStore == null)
            historyStore = new HistoryStore(this.context);
        return historyStore;
    }

    public static NotificationHelper2 getInstance(Context context) {

        if (instance == null) {
            instance = new NotificationHelper2(context);
        }

        return instance;
    }

    /**
     * Posts one notification of the given type. For types 7 and 8 an empty tickerText means the
     * counters were already updated by the caller. Types without a case post a bare Notification
     * under id 0.
     */
    public void showNotification(int type, CharSequence tickerText, CharSequence contentText,
                                 CharSequence summaryText, long when, String sessionId) {

        try {
            // The master notification preference turned off suppresses every type; an
            // IllegalArgumentException while checking ends the call without posting anything.
            if (!AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.Notification,
                    true))
                return;

            if (notifiedIds.contains(type))
                return;
        } catch (IllegalArgumentException iae) {
            return;
        }

        // Types 2 and 4 keep this id, so posting either replaces the other.
        int id = 123886;
        int iconId = R.drawable.ic_stat_notify_log;
        CharSequence contentTitle = tickerText;

        // Kept so types 7 and 8 can set number on it before the builder's result replaces it.
        Notification note = new Notification();

        NotificationCompat.Builder builder = null;
        // The id chosen here decides which posted notification is replaced. Only type 1 uses the
        // sounding channel; every other builder uses the silent one.
        switch (type) {
            case 1: // instant message
                if (!AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.NotificationIM, true))
                    return;
                id = 123888;
                iconId = R.drawable.ic_stat_notify_chat;
                builder = new NotificationCompat.Builder(this.context, "evrizo_app_notifications_channel");
                break;
            case 2:
                iconId = R.drawable.ic_stat_notify_chat;
                builder = new NotificationCompat.Builder(this.context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            case 3: // presence
                if (!AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.NotificationPresence, true))
                    return;
                id = 123887;
                // For presence, sessionId doubles as a marker: the value "error" selects the
                // warning icon.
                iconId = "error".equals(sessionId) ? R.drawable.ic_stat_notify_warning
                        : R.drawable.ic_stat_notify_presence_expired;
                builder = new NotificationCompat.Builder(this.context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            case 4:
                iconId = R.drawable.ic_stat_notify_warning;
                builder = new NotificationCompat.Builder(this.context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            case 5:
                if (!AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.NotificationActSIM, true))
                    return;
                id = 123885;
                iconId = R.drawable.ic_stat_notify_chat;
                builder = new NotificationCompat.Builder(this.context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            case 6:
                id = 123889;
                iconId = R.drawable.ic_stat_notify_warning;
                builder = new NotificationCompat.Builder(this.context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            case 7: // missed call
                if (!AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.NotificationLogEntries, true)
                        || !context.getResources().getBoolean(R.bool.showMissedCallCounter))
                    return;
                id = 123884;
                // While voice mails are pending, a missed-call post shows the voice-mail title and
                // keeps the default log icon; only the pure missed-call case gets the missed-call
                // icon.
                if (voiceMailCount > 0) {
                    contentText = context.getString(R.string.voice_mail_notification_title, context.getString(R.string.app_name));
                } else {
                    iconId = R.drawable.ic_stat_notify_missed_call;
                }
                // A non-empty ticker means one new missed call, so the count grows and the subtext
                // becomes the count text. An empty ticker uses the count text as both title and
                // subtext; e.g. 3 missed calls and 0 voice mails gives "3 " plus the missed-calls
                // string.
                if (!TextUtils.isEmpty(tickerText)) {
                    missedCallCount++;
                    summaryText = buildCountText(summaryText);
                } else {
                    contentTitle = buildCountText(summaryText);
                    summaryText = contentTitle;
                }
                // Cancels both counter notifications so only this combined one stays, and puts the
                // combined count into note.number.
                note = updateBadgeCount(note);

                builder = new NotificationCompat.Builder(this.context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            case 8: // voice mail
                if (!AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.NotificationLogEntries, true))
                    return;
                id = 123883;
                // The voice-mail icon is used only when no missed calls are pending; otherwise the
                // default log icon stays.
                if (missedCallCount <= 0) {
                    iconId = R.drawable.ic_stat_notify_voicemail;
                }
                if (!TextUtils.isEmpty(tickerText)) {
                    voiceMailCount++;
                    summaryText = buildCountText(summaryText);
                } else {
                    contentTitle = buildCountText(summaryText);
                    summaryText = contentTitle;
                }
                note = updateBadgeCount(note);

                builder = new NotificationCompat.Builder(this.context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            case 9: // call transfer
                id = 123890;
                iconId = R.drawable.ic_stat_notify_transfer;
                builder = new NotificationCompat.Builder(this.context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            // No builder is made here, so the empty Notification created above is posted under id
            // 0.
            default:
                id = 0;
                iconId = R.drawable.ic_stat_notify_chat;
                break;
        }

        Intent intent = new Intent(context, MainFragmentActivity.class);
        // Unique data makes this Intent differ from earlier ones, so getActivity with request code
        // 0 and no flags creates a fresh PendingIntent carrying the current extras.
        intent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only instant-message notifications carry the session id extra.
        if (id == 123888 && sessionId != null) {
            intent.putExtra("session", sessionId);
        }

        intent.putExtra("ntype", type);
        PendingIntent launchIntent = PendingIntent.getActivity(context, 0, intent, 0);

        if (builder != null) {
            builder.setContentIntent(launchIntent);
            builder.setSmallIcon(iconId);
            builder.setContentTitle(contentTitle);
            builder.setWhen(when);
            builder.setAutoCancel(true);
            builder.setContentText(contentText);
            builder.setSmallIcon(iconId);
            builder.setSubText(summaryText);
            // build() returns a new Notification, so the badge number set on the old note (0
            // unless type 7 or 8) is copied across.
            int number = note.number;
            note = builder.build();
            note.number = number;
        }

        // Instant messages are posted with sessionId as the tag, so each session keeps its own
        // notification under the same id. cancelSessionNotification and cancelNotification(1)
        // cancel them by that tag.
        if (id == 123888) {
            note.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131755040");

            notificationManager.notify(sessionId, id, note);
        } else {
            notificationManager.notify(id, note);
        }
    }

    /**
     * Returns null when the id is null, the cache has not been created or the id has no entry.
     */
    private Bitmap getCachedAvatar(String callID) {
        if (callID != null && avatarCache != null && avatarCache.containsKey(callID)) {
            return avatarCache.get(callID);
        }
        return null;
    }

    /**
     * Does nothing below API 26. Each channel is built only while its field is null, so repeated
     * calls on one instance create nothing new.
     */
    public void createChannels() {
        if ((this.soundChannel == null)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "evrizo_app_notifications_channel";
            String name = ApplicationDelegate
                    .getString(R.string.settings_notifications_title);
            NotificationManager notificationManager;
            soundChannel = new NotificationChannel(CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            soundChannel.setDescription("");
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .build();
            Uri soundUri = Uri.parse("android.resource://"
                    + EvrizoApplication.getInstance().getPackageName() + "/2131755040");

            soundChannel.setSound(soundUri, audioAttributes);

            notificationManager = (NotificationManager) context
                    .getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(this.soundChannel);
            }
        }

        if ((this.silentChannel == null)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "evrizo_app_notifications_without_sound_vibration_channel";
            String name = ApplicationDelegate
                    .getString(R.string.settings_notifications_title);
            NotificationManager notificationManager;
            silentChannel = new NotificationChannel(CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_LOW);
            silentChannel.setDescription("");
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .build();
            // Vibration is disabled and no sound is set on this channel.
            silentChannel.enableVibration(false);


            notificationManager = (NotificationManager) context
                    .getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(this.silentChannel);
            }
        }
    }

    /**
     * Cancels both the missed-call and voice-mail notifications, then sets the badge to the sum of
     * both counters; e.g. 2 missed calls and 1 voice mail give 3.
     */
    private Notification updateBadgeCount(Notification note) {
        notificationManager.cancel(123884);
        notificationManager.cancel(123883);
        note.number = missedCallCount + voiceMailCount;
        return note;
    }

    /**
     * summaryTxt must be a String or null, or the cast throws ClassCastException. Returns it
     * unchanged when no branch matches, e.g. exactly 1 missed call and no voice mails.
     */
    private String buildCountText(CharSequence summaryTxt) {
        String str = (String) summaryTxt;
        Resources res = context.getResources();
        // With both counters positive, e.g. 2 and 1, the result is "2 " plus the missed-calls
        // string, " & 1 " and the voice-mails string.
        if (missedCallCount > 0 && voiceMailCount > 0) {
            str = missedCallCount
                    + " "
                    + res.getString(R.string.missed_call_multiple_notification_text)
                    + " & "
                    + voiceMailCount
                    + " "
                    + res.getString(R.string.voice_mail_multiple_notification_text);
        } else if (missedCallCount > 1) {
            str = missedCallCount + " "
                    + res.getString(R.string.missed_call_multiple_notification_text);
        } else if (voiceMailCount > 1) {
            str = voiceMailCount + " "
                    + res.getString(R.string.voice_mail_multiple_notification_text);
        }
        return str;
    }

    /**
     * Adds both counts to the counters first, then posts with an empty ticker so showNotification
     * builds the count text without incrementing again. Nothing happens when both counts are zero
     * or less.
     */
    public void notifyMissedCallsAndVoicemails(int missedCalls, int voiceMails) {
        if (missedCalls > 0 || voiceMails > 0) {


            missedCallCount += missedCalls;
            voiceMailCount += voiceMails;

            // Set notification type to missed call first
            // If voice mails exist, make it voice mail
            int type = 7;
            String textToShow = context.getString(R.string.missed_call_notification_title,
                    context.getString(R.string.app_name));
            // Any new voice mail switches the post to type 8, whose id differs from the
            // missed-call id; updateBadgeCount cancels both ids either way.
            if (voiceMails > 0) {
                type = 8;
                textToShow = context.getString(R.string.voice_mail_notification_title,
                        context.getString(R.string.app_name));
            }

            showNotification(type, "", textToShow, "", System.currentTimeMillis(), null);
        }
    }

    /**
     * Types map to the ids used by showNotification; 0 clears everything from this app and an
     * unlisted type is used as the raw id.
     */
    public void cancelNotification(int type) {
        switch (type) {
            case 0:
                notificationManager.cancelAll();
                break;
            case 1:
                // Instant-message notifications are cancelled asynchronously, one per id the
                // loader returns, using each as the tag.
                ActiveCptLoader.loadActiveCpts(context, new ActiveCptLoader.ActiveCptCallback() {
                    @Override
                    public void onCptsLoaded(ArrayList<String> activeCptArray) {
                        // A null or empty list cancels nothing.
                        boolean canReddot = activeCptArray != null && activeCptArray.size() > 0;
                        if (canReddot) {
                            for (int i = 0; i < activeCptArray.size(); i++)
                                notificationManager.cancel(activeCptArray.get(i), 123888);
                        }
                    }
                });
                break;
            case 5:
                notificationManager.cancel(123885);
                break;
            case 6:
                notificationManager.cancel(123889);
                break;
            case 7:
                notificationManager.cancel(123884);
                // Both counters reset on either cancel because the single combined notification
                // counts both.
                missedCallCount = voiceMailCount = 0;
                break;
            case 8:
                notificationManager.cancel(123883);
                missedCallCount = voiceMailCount = 0;
                break;
            case 10:
                notificationManager.cancel(123882);
                break;
            case 11:
                notificationManager.cancel(123881);
                break;
            case 12:
                notificationManager.cancel(123880);
                break;
            default:
                notificationManager.cancel(type);
        }
    }

    /**
     * Persists the set of call-log ids in the "notifications_history" preferences, opened through
     * the application context.
     */
    public class HistoryStore {

        private SharedPreferences prefs = null;

        public HistoryStore(Context context) {
            prefs = context.getApplicationContext().getSharedPreferences("notifications_history",
                    Context.MODE_PRIVATE);
        }

        /**
         * Replaces the stored set wholesale: the loaded copy is cleared and refilled, so the
         * stored result equals callLogIds. commit() writes synchronously.
         */
        public void saveCallLogIds(Set<String> callLogIds) {
            SharedPreferences.Editor editor = prefs.edit();
            Set<String> savedCallLogIds = loadCallLogIds();
            savedCallLogIds.clear();
            savedCallLogIds.addAll(callLogIds);
            // A new HashSet is stored because the set returned by getStringSet must not be
            // modified in place.
            editor.putStringSet("call_log_notifications", new HashSet<String>(savedCallLogIds));
            editor.commit();
        }

        /**
         * Returns a copy, empty when nothing is stored, so callers may change it freely.
         */
        public Set<String> loadCallLogIds() {
            return new HashSet<String>(prefs.getStringSet("call_log_notifications",
                    new HashSet<String>()));
        }
    }

    /**
     * Only type 1 (instant message) has a tagged notification to cancel; every other type does
     * nothing.
     */
    public void cancelSessionNotification(String session, int type) {
        if (type == 1)
            notificationManager.cancel(session, 123888);
        else
            return;
    }

    /**
     * Returns null for an unknown call or one that is terminated or disconnecting; otherwise
     * returns the built notification without posting it.
     */
    public Notification buildCallNotification(CharSequence displayName, String callID) {

        Call call = CallManager.getInstance().getCallById(callID);
        boolean invalidCall = (call == null || call.getCallState() == Call.CallStates.Terminated
                || call.getCallState() == Call.CallStates.Disconnecting || call
                .getCallState() == Call.CallStates.Disconnected);

        if (invalidCall) {
            return null;
        } else {

            String str = call.getRemotePartyDisplayName();
            // Anonymous calls show the anonymous string in place of the remote party's name.
            str = (CallManager.getInstance().isAnonymous(call)) ? EvrizoApplication.getInstance().getString(
                    R.string.anonymous) : str;
            Call.CallStates callState = call.getCallState();

            // For a connected call, when is set back by the duration, read as seconds, so the
            // chronometer shows elapsed time; e.g. a duration of 65 starts it at 1:05. Other
            // states use 0.
            long notificationTimestamp = (call.getCallState() == Call.CallStates.Connected) ? System
                    .currentTimeMillis() - call.getDuration() * 1000L : 0;

            Bitmap largeIcon = getCachedAvatar(callID);
            // The fallback avatar is decoded from a resource and cropped to a circle on every
            // build; it is not cached.
            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar);
                largeIcon = ViewUtils.cropToCircle(largeIcon);
            }

            Intent dummyIntent = new Intent(context, MainFragmentActivity.class);
            dummyIntent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
            dummyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dummyIntent.putExtra("ntype", 10);
            // Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras of any matching
            // PendingIntent.
            PendingIntent launchIntent = PendingIntent.getActivity(context, 0, dummyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder callNotiBuilder = new NotificationCompat.Builder(this.context, "evrizo_app_notifications_without_sound_vibration_channel");
            callNotiBuilder.setContentText(str);
            callNotiBuilder.setSubText(displayName);
            callNotiBuilder.setContentTitle(displayName);
            callNotiBuilder.setSmallIcon(R.drawable.ic_stat_notify_call);
            callNotiBuilder.setContentIntent(launchIntent);
            // Ongoing keeps the user from swiping it away; setOnlyAlertOnce below keeps re-posts
            // for state changes from alerting again.
            callNotiBuilder.setOngoing(true);
            callNotiBuilder.setWhen(notificationTimestamp);
            callNotiBuilder.setUsesChronometer(true);
            // Priority affects ordering only below API 26; from API 26 on, the silent channel's
            // importance applies.
            callNotiBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            callNotiBuilder.setLargeIcon(largeIcon);

            // Actions depend on the state: outgoing calls get hang up, ringing calls get answer
            // and decline, and other calls get hang up only when CallManager allows it.
            if (callState == Call.CallStates.Connecting)// outbound call
            {
                callNotiBuilder
                        .addAction(createCallAction(callID, 102));
            } else if (callState == Call.CallStates.Ringing) {
                // inbound call
                callNotiBuilder.addAction(createCallAction(callID, 100));
                callNotiBuilder.addAction(createCallAction(callID, 101));
            } else if (CallManager.getInstance().shouldOfferHangUp(call)) {
                callNotiBuilder.addAction(createCallAction(callID, 102));
            }
            callNotiBuilder.setOnlyAlertOnce(true);

            return callNotiBuilder.build();
        }
    }

    /**
     * Stores the bitmap only when the id has no entry (or a null one) or the new bitmap has the
     * same pixels as the stored one, so a different avatar never replaces an existing one until
     * removeAvatar or clearAvatarCache runs.
     */
    public void cacheAvatar(String callID, Bitmap avatar) {
        if (avatarCache == null) {
            avatarCache = new HashMap<String, Bitmap>();
        }
        if (avatarCache.get(callID) == null
                || (avatar != null && avatar.sameAs(avatarCache.get(callID)))) {
            avatarCache.put(callID, avatar);
        }
    }

    public void clearAvatarCache() {
        if (avatarCache != null) {
            avatarCache.clear();
        }
    }

    /**
     * Null or empty ids are ignored, as is a cache that was never created.
     */
    public void removeAvatar(String callID) {
        if (avatarCache != null && !TextUtils.isEmpty(callID)) {
            avatarCache.remove(callID);
        }
    }
}
