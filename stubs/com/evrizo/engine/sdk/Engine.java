// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the engine, signing in and out in memory and holding the call, audio, network and conference services.
package com.evrizo.engine.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrizo.engine.logger.LoggerListener;
import com.evrizo.engine.logger.LoggingSeverity;
import com.evrizo.engine.sdk.conference.ConferenceService;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sign-in needs a user name and a ticket in the activation info (when it has none, those of the
 * api access strategy are taken); its result reaches the
 * EngineListeners in a message posted on the main looper (Robolectric: idle the main looper).
 * isLoggedIn turns true with onSignedIn and false as soon as logout() is called.
 */
public class Engine {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Configuration configuration = new Configuration();
    private final CallService callService = new CallService(this);
    private final AudioController audioController = new AudioController();
    private final NetworkService networkService = new NetworkService();
    private final KeepAliveService keepAliveService = new KeepAliveService();
    private final ConferenceService conferenceService = new ConferenceService(callService);
    private final Version version = new Version();
    private final CopyOnWriteArrayList<EngineListener> listeners = new CopyOnWriteArrayList<>();
    private LoggerListener loggerListener;
    private boolean started = false;
    private boolean loggedIn = false;
    private boolean signingIn = false;
    private boolean autoSignIn = false;
    private DeviceActivationInfo apiAccess;
    /** The calls the server holds for this device until the engine is resumed: {remoteNumber, displayName}. */
    private final List<String[]> pushedCalls = new ArrayList<>();

    Engine(Context context) {
        this.context = context;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        log("Engine", "started");
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Version getVersion() {
        return version;
    }

    public CallService getCallService() {
        return callService;
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public NetworkService getNetworkService() {
        return networkService;
    }

    public KeepAliveService getKeepAliveService() {
        return keepAliveService;
    }

    public ConferenceService getConferenceService() {
        return conferenceService;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** True once a sign-in was asked for, until logout(): the engine then signs in again by itself. */
    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    public void login(DeviceActivationInfo given) {
        if (loggedIn || signingIn) {
            return;
        }
        final DeviceActivationInfo info = isEmpty(given) && apiAccess != null ? apiAccess : given;
        configuration.setDeviceActivationInfo(info);
        autoSignIn = true;
        signingIn = true;
        for (EngineListener listener : listeners) {
            listener.onSigningIn();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!signingIn) {
                    return;
                }
                signingIn = false;
                if (isEmpty(info)) {
                    log("Engine", "sign-in failed: no credentials");
                    for (EngineListener listener : listeners) {
                        listener.onSigningInFailed(EngineListener.SigningInFailureCode.InvalidCredentials);
                    }
                    return;
                }
                loggedIn = true;
                // The SIP instance id of this device, which the push receiver reads back.
                SharedPreferences settings = context.getSharedPreferences("EngineSettings", Context.MODE_PRIVATE);
                if (!settings.contains("server/instance")) {
                    settings.edit().putString("server/instance", UUID.randomUUID().toString()).apply();
                }
                log("Engine", "signed in as " + info.getUserName());
                for (EngineListener listener : listeners) {
                    listener.onSignedIn();
                }
                ringPushedCalls();
            }
        });
    }

    private static boolean isEmpty(DeviceActivationInfo info) {
        return info == null || TextUtils.isEmpty(info.getUserName()) || TextUtils.isEmpty(info.getTicket());
    }

    public void logout() {
        autoSignIn = false;
        signingIn = false;
        loggedIn = false;
        for (EngineListener listener : listeners) {
            listener.onSigningOut(EngineListener.SingingOutReason.SignoutReasonUserRequest);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                log("Engine", "signed out");
                for (EngineListener listener : listeners) {
                    listener.onSignedOut(EngineListener.SingingOutReason.SignoutReasonUserRequest);
                }
            }
        });
    }

    /**
     * Wakes the engine after a push: signs in again when it should be signed in; once signed in,
     * the calls the server held for this device ring.
     */
    public void forceResume() {
        if (autoSignIn && !loggedIn) {
            login(configuration.getDeviceActivationInfo());
        } else if (loggedIn) {
            ringPushedCalls();
        }
    }

    /**
     * Not an engine member: the server holds an incoming call (callId) for this device and
     * announces it by a VoIP push; the call rings once the engine is resumed and signed in.
     */
    public void simulatePushedCall(String callId, String remoteNumber, String displayName) {
        log("Engine", "call " + callId + " from " + remoteNumber + " held for this device");
        pushedCalls.add(new String[] {remoteNumber, displayName});
    }

    private void ringPushedCalls() {
        for (String[] call : pushedCalls) {
            callService.simulateIncomingCall(call[0], call[1]);
        }
        pushedCalls.clear();
    }

    public void setPushToken(String token) {
        configuration.setPushNotificationUri(context.getPackageName(), token);
    }

    /** The server api access the engine signs in with when the activation info it is given is empty. */
    public void setApiAccessStrategy(String server, String ticket, String domain, String user) {
        apiAccess = new DeviceActivationInfo(user, domain, ticket, server);
    }

    public void registerEngineListener(EngineListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterEngineListener(EngineListener listener) {
        listeners.remove(listener);
    }

    public void registerEngineLoggerListener(LoggerListener listener) {
        this.loggerListener = listener;
    }

    /** Not an engine member: the server signs this device out for this reason (for tests). */
    public void simulateSignedOut(EngineListener.SingingOutReason reason) {
        signingIn = false;
        loggedIn = false;
        for (EngineListener listener : listeners) {
            listener.onSigningOut(reason);
        }
        for (EngineListener listener : listeners) {
            listener.onSignedOut(reason);
        }
    }

    void log(String tag, String message) {
        if (loggerListener != null) {
            loggerListener.onLogMessage(LoggingSeverity.Info, tag, "0", System.currentTimeMillis(), message);
        }
    }
}
