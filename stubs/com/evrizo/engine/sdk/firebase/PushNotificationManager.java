// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: hands the engine the VoIP pushes that announce an incoming call.
package com.evrizo.engine.sdk.firebase;

import android.content.Context;

import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * A VoIP push carries "callId"; the stand-in also reads "remoteNumber" and "displayName" from its
 * data, the caller the push announces.
 */
public class PushNotificationManager {
    private static final PushNotificationManager handler = new PushNotificationManager();

    public static boolean shouldHandlePush(RemoteMessage message) {
        return message != null && message.getData().containsKey("callId");
    }

    public static PushNotificationManager getHandler() {
        return handler;
    }

    /** Wakes the engine and lets the announced call ring. */
    public void handlePush(Context context, RemoteMessage message) {
        Engine engine = EngineFactory.getInstance(context);
        engine.forceResume();
        Map<String, String> data = message.getData();
        String remoteNumber = data.get("remoteNumber");
        if (remoteNumber != null && !remoteNumber.isEmpty()) {
            engine.getCallService().simulateIncomingCall(remoteNumber, data.get("displayName"));
        }
    }
}
