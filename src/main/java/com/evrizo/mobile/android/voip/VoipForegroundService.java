package com.evrizo.mobile.android.voip;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.R;

/**
 * Keeps the app in the foreground while a VoIP call lasts, showing the call notification (with
 * its answer, decline and hang-up actions) that NotificationHelper2 builds. EngineManager starts
 * it with ACTION_CALL_UPDATE (extras callId and callState, the state text) on every change of the
 * shown call, and with ACTION_IDLE once no call is left.
 */
public class VoipForegroundService extends Service {

    public static final String ACTION_CALL_UPDATE = "com.evrizo.mobile.android.voip.CALL_UPDATE";
    public static final String ACTION_IDLE = "com.evrizo.mobile.android.voip.IDLE";

    /**
     * The id of the call notification (ntype 10).
     */
    private static final int NOTIFICATION_ID = 10;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_CALL_UPDATE.equals(action)) {
            Notification notification = NotificationHelper2.getInstance(this)
                    .buildCallNotification(intent.getStringExtra("callState"), intent.getStringExtra("callId"));
            // null when the call is gone or ending
            if (notification != null) {
                startInForeground(notification);
                return START_NOT_STICKY;
            }
        }
        // A service started for the foreground must enter it before it stops, so an idle or
        // ended call passes through a plain notification that is removed at once.
        startInForeground(new NotificationCompat.Builder(this, "evrizo_app_notifications_without_sound_vibration_channel")
                .setSmallIcon(R.drawable.ic_stat_notify_call)
                .setContentTitle(getString(R.string.app_name))
                .build());
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    private void startInForeground(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
