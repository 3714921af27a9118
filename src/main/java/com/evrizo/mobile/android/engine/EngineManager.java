/*
 * Wraps the VoIP engine singleton. It builds the user-agent version and configures, starts, logs
 * in or logs out the engine according to stored preferences and audio permission;
 * `syncEngineState` runs `configureEngine`, then `startEngine`, then login or logout. Call events
 * reach it as intents through a `CallManager` listener. It keeps one lazily created
 * `MinimizedCallView` pointed at the current call and pushes each call's state to
 * `VoipForegroundService` as foreground-service intents. An engine listener raises or dismisses
 * alerts 701 and 702 as sign-in fails, succeeds or ends.
 */
package com.evrizo.mobile.android.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Configuration;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.DiagnosticLogger;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.history.CommunicationHistorySync;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.MinimizedCallView;
import com.evrizo.mobile.android.voip.VoipForegroundService;

public class EngineManager {
    public Engine engine;

    /**
     * Registered by `configureEngine`. Alerts are keyed by warning-code name, so the `dismiss`
     * calls here clear the same entries that `showError` creates.
     */
    private EngineListener engineListener = new EngineListener() {
        public void onSigningIn() {
            // Signing in clears only the 702 alert, while a completed sign-in clears both 701 and
            // 702.
            EvrizoAlertsManager.getInstance().dismiss(EvrizoAlertsManager.WarningCode.WARNING_702.name());
        }

        public void onSignedIn() {
            EvrizoAlertsManager.getInstance().dismiss(EvrizoAlertsManager.WarningCode.WARNING_702.name());
            EvrizoAlertsManager.getInstance().dismiss(EvrizoAlertsManager.WarningCode.WARNING_701.name());
        }

        public void onSigningInFailed(SigningInFailureCode code) {
            // Only `UserDisabled` (701) and `PasswordExpired` (702) raise an alert; every other
            // failure code is silently ignored.
            switch (code) {
                case UserDisabled:
                    EvrizoAlertsManager.getInstance().showError(EvrizoAlertsManager.WarningCode.WARNING_701.name(), context.getString(R.string.http_warning_701), false);
                    return;
                case PasswordExpired:
                    EvrizoAlertsManager.getInstance().showError(EvrizoAlertsManager.WarningCode.WARNING_702.name(), context.getString(R.string.http_warning_702), false);
                    return;
                default:
                    return;
            }
        }

        public void onSigningOut(SingingOutReason reason) {
        }

        public void onSignedOut(SingingOutReason reason) {
            // Detaches `CallManager` from call events after sign-out; `startEngine` registers it
            // again.
            if (engine.getCallService() != null) {
                engine.getCallService().unregisterCallServiceListener(CallManager.getInstance());
                engine.getCallService().unRegisterCallStateListener(CallManager.getInstance());
            }
            switch (reason) {
                case SignoutReasonPasswordExpired:
                    EvrizoAlertsManager.getInstance().showError(EvrizoAlertsManager.WarningCode.WARNING_702.name(), context.getString(R.string.http_warning_702), false);
                    return;
                case SignoutReasonUserDisabled:
                    EvrizoAlertsManager.getInstance().showError(EvrizoAlertsManager.WarningCode.WARNING_701.name(), context.getString(R.string.http_warning_701), false);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Holds "versionName.versionCode", for example name "3.2" and code 45 give "3.2.45"; it stays
     * empty when the name is empty or the package lookup fails, leaving the user agent without a
     * version.
     */
    private String appVersion = "";
    private Context context;

    /**
     * Created lazily by whichever method first needs it, and then reused for every later call.
     */
    private MinimizedCallView callUiController = null;

    public EngineManager(Context context2) {
        this.context = context2;
        new IntentFilter("android.intent.action.SCREEN_ON");
        Logger2.logDebug("EngineManager", "hasinstance: " + EngineFactory.hasInstance(context2));
        this.engine = EngineFactory.getInstance(context2.getApplicationContext());
        this.appVersion = "";
        String versionName = "";
        int versionCode;
        try {
            versionName = context2.getPackageManager().getPackageInfo(context2.getPackageName(), 128).versionName;
            versionCode = context2.getPackageManager().getPackageInfo(context2.getPackageName(), 0).versionCode;
            if (!TextUtils.isEmpty(versionName)) {
                this.appVersion = versionName+"."+versionCode;
            }
        } catch (PackageManager.NameNotFoundException unused) {

        }
        // Handles two actions: an incoming or updated VoIP call, and a terminated call; any other
        // action is ignored.
        CallManager.getInstance().addIntentListener(new CallManager.CallIntentListener() {
            public void onIntentReceived(Intent intent) {
                if ("com.evrizo.mobile.android.voipcall".equals(intent.getAction())) {
                    String stringExtra = intent.getStringExtra("callId");
                    // Opens the call screen only when the minimized view is not already showing
                    // the call with this id. The history fetch and `handleIncomingCall` run either
                    // way.
                    if (callUiController == null || callUiController.getCall() == null || !TextUtils.equals(callUiController.getCall().getUniqueId(), stringExtra)) {
                        context2.startActivity(intent);
                    }
                    CommunicationHistorySync.fetchAll(context2);
                    handleIncomingCall(stringExtra);
                } else if ("com.evrizo.mobile.android.terminated".equals(intent.getAction())) {
                    handleCallTerminated(intent.getStringExtra("callId"));
                }
            }
        });
    }

    public void updateCallNotification(Call call) {
        // A null call sends nothing; otherwise the service receives the call id and a localized
        // state label from `getCallStateText`.
        Intent intent;
        if (call != null) {
            String callStateText = getCallStateText(call.getCallState());
            intent = new Intent(context, VoipForegroundService.class);
            intent.putExtra("callId", call.getUniqueId());
            intent.putExtra("callState", callStateText);
            intent.setAction(VoipForegroundService.ACTION_CALL_UPDATE);
            startServiceIntent(intent);
        }
    }

    /**
     * When a call ends, the view either moves to the call that remains or is torn down. For
     * example, if one of two calls ends, the other is still the tracked current call and the view
     * switches to it; if none remains, the view is cleared, the service goes idle and the ended
     * call's cached avatar is dropped.
     */
    private void handleCallTerminated(String str) {
        if (callUiController == null) {
            callUiController = new MinimizedCallView(this.context);
        }
        Engine engine2 = this.engine;
        if (engine2 != null) {
            Call currentCall = CallManager.getInstance().getCurrentCall();
            if (currentCall == null || !CallManager.getInstance().isTrackedCall(currentCall)) {
                callUiController.reset();
                callUiController.removeViews();
                startIdleService();
                showNotification(str);
                return;
            }
            callUiController.setCall(currentCall);
            callUiController.refresh();
            updateCallNotification(currentCall);
        }
    }

    private void handleIncomingCall(String str) {
        if (callUiController == null) {
            callUiController = new MinimizedCallView(this.context);
        }
        Engine engine2 = this.engine;
        if (engine2 != null) {
            // An unknown id yields a null call; `updateCallNotification` then sends nothing.
            Call currentCall = engine2.getCallService().getCall(str);
            callUiController.setCall(currentCall);
            callUiController.refresh();
            updateCallNotification(currentCall);
        }
    }

    /**
     * Skipped entirely when the engine has no audio controller. Because `loginEngine` calls this
     * each time, the tones are reapplied even when the engine is already logged in.
     */
    private void setAlertTones() {
        AudioController audioController = this.engine.getAudioController();
        if (audioController != null) {
            audioController.setOutboundCallAlertToneResourceId(R.raw.alerting);
            audioController.setInboundCallAlertToneResourceId(R.raw.ring_ogg);
            audioController.setEndedCallAlertToneResourceId(R.raw.hangup);
            audioController.setFailedCallAlertToneResourceId(R.raw.connect_error);
            audioController.setOutboundBusyCallAlertToneResourceId(R.raw.busy);
        }
    }

    private DeviceActivationInfo createDeviceActivationInfo() {
        // Builds the activation info from stored preferences in the order user name, domain,
        // ticket, server address; any missing preference becomes "".
        return new DeviceActivationInfo(AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserName, ""), AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserDomain, ""), AppPreferences.getInstance().getString(AppPreferences.PrefKey.Ticket, ""), AppPreferences.getInstance().getString(AppPreferences.PrefKey.ServerAddress, ""));
    }

    private void startIdleService() {
        Intent intent = new Intent(context, VoipForegroundService.class);
        intent.setAction(VoipForegroundService.ACTION_IDLE);
        startServiceIntent(intent);
    }

    public DiagnosticLogger getEngineLogger() {
        return DiagnosticLogger.getInstance();
    }

    /**
     * Hangs up the call held by the view if there is one. Otherwise it cancels notification 10 and
     * clears the whole avatar cache, since `showNotification(null)` does that.
     */
    public void hangUp() {
        boolean z = false;
        if (callUiController != null) {
            Call call = callUiController.getCall();
            if (call != null) {
                call.hangup();
                z = true;
            }
        }
        if (!z) {
            NotificationHelper2.getInstance(EvrizoApplication.getInstance()).cancelNotification(10);
            showNotification(null);
        }
    }

    public void dismissCallUi() {
        if (callUiController != null) {
            callUiController.removeViews();
        }
    }

    /**
     * Forgets the call and name the minimized view shows, so the next attachCall sets them afresh.
     */
    public void resetCallView() {
        if (callUiController != null) {
            callUiController.reset();
        }
    }

    /**
     * An incoming call counts as answered from the moment it is picked up, before the engine
     * reports it connected.
     */
    public boolean isCallAnswered(String str) {
        Call call = CallManager.getInstance().getCallById(str);
        // Outgoing calls and ids not known to `CallManager` always give false.
        return call != null && call.isIncoming() && (call.getCallState() == Call.CallStates.Connecting || CallManager.getInstance().isCallActive(call));
    }

    public void loginEngine() {
        Logger2.logDebug("EngineManager", "Logging in");
        // Login happens only when the engine is not yet logged in. The activation info already
        // cached in the engine's configuration wins; the preferences are read only when that is
        // null.
        if (this.engine != null && !this.engine.isLoggedIn()) {
            DeviceActivationInfo deviceActivationInfo = this.engine.getConfiguration().getDeviceActivationInfo();
            Logger2.logDebug("EngineManager", "Cached deviceActivationInfo : " + deviceActivationInfo);
            if (deviceActivationInfo == null) {
                deviceActivationInfo = createDeviceActivationInfo();
            }
            this.engine.login(deviceActivationInfo);
        }
        Logger2.logDebug("EngineManager", "Adding audiocontroller");
        setAlertTones();
    }

    public void showActiveCall() {
        // Requires the VoIP feature flag on (default off), `VoipDisabled` false (a missing value
        // counts as disabled), a call service, and at least one call.
        if (!AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureVoip, false) || AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.VoipDisabled, true) || this.engine == null || this.engine.getCallService() == null || this.engine.getCallService().getCalls().size() <= 0) {
            return;
        }
        if (callUiController == null) {
            callUiController = new MinimizedCallView(this.context);
        }
        // A controller created just above shows the minimized view only if it already reports a
        // call.
        if (callUiController.getCall() != null) {
            callUiController.showMinimizedView();
        }
    }

    public void startEngine() {
        // `start` is skipped when the engine is already running. The listener registration and
        // forced keep-alive below still run each time, which restores what `onSignedOut` removed.
        if (!this.engine.isStarted()) {
            this.engine.start();
        }
        if (this.engine.getCallService() != null) {
            this.engine.getCallService().registerCallServiceListener(CallManager.getInstance());
            this.engine.getCallService().registerCallStateListener(CallManager.getInstance());
            this.engine.getKeepAliveService().forceKeepAlive();
        }
    }

    public void setNetworkPolicy(NetworkService.NetworkPolicy networkPolicy) {
        // The policy is applied live only to a started engine. It is always persisted, so
        // `configureEngine` reapplies it on the next sync.
        if (this.engine != null && this.engine.isStarted()) {
            this.engine.getNetworkService().setNetworkPolicy(networkPolicy);
        }
        AppPreferences.getInstance().setInt(AppPreferences.PrefKey.NetworkPolicy, networkPolicy.getValue());
    }

    public void setCallDisplayText(String str) {
        if (this.callUiController == null) {
            this.callUiController = new MinimizedCallView(this.context);
        }
        // `TextUtils.equals` treats two nulls as equal, so an unchanged name, null included,
        // causes no notification update.
        if (!TextUtils.equals(str, this.callUiController.getDisplayName())) {
            this.callUiController.setRemoteName(str);
            updateCallNotification(this.callUiController.getCall());
        }
    }

    private String getCallStateText(Call.CallStates callStates) {
        // Mapped by the ordinal of the engine's call state
        switch (callStates.ordinal()) {
            case 0:
            case 1:
                return this.context.getResources().getString(R.string.calling);
            case 3:
                return this.context.getResources().getString(R.string.incoming_call);
            case 7:
                return this.context.getResources().getString(R.string.connected);
            case 8:
                return this.context.getResources().getString(R.string.on_hold);
            case 12:
            case 13:
                return this.context.getResources().getString(R.string.disconnected);
            default:
                return "";
        }
    }

    private void showNotification(String str) {
        // Despite the name, no notification is shown: a non-empty id removes that one cached
        // avatar, while null or "" clears the whole avatar cache.
        if (!TextUtils.isEmpty(str)) {
            NotificationHelper2.getInstance(EvrizoApplication.getInstance()).removeAvatar(str);
        } else {
            NotificationHelper2.getInstance(EvrizoApplication.getInstance()).clearAvatarCache();
        }
    }

    public void showCall(Call call) {
        if (call != null) {
            updateCallNotification(call);
        }
    }

    public Engine getEngine() {
        return this.engine;
    }

    public void clearDeviceActivationInfo() {
        if (this.engine != null) {
            Configuration configuration = this.engine.getConfiguration();
            // Acts only when activation info is already set, replacing it with one whose four
            // fields are all empty strings.
            if (configuration.getDeviceActivationInfo() != null) {
                configuration.setDeviceActivationInfo(new DeviceActivationInfo("", "", "", ""));
            }
        }
    }

    public void configureEngine() {
        final Configuration configuration = this.engine.getConfiguration();
        configuration.setValidateCertificates(true);
        configuration.setCertificateStorePath("/etc/security/cacerts");
        // Produces "Acme Phone/Android/<appVersion> (Engine <api version>; Android <release>;
        // <model>)"; the version part is empty when `appVersion` could not be read.
        configuration.setUserAgentHeader("Acme Phone/Android/" + this.appVersion + " (Engine " + this.engine.getVersion().GetApiVersion() + "; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
        // The push token arrives asynchronously, so it can be set on the configuration after
        // `startEngine` and `loginEngine` have already run. A failed lookup is only logged and the
        // push URI stays unset.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("EngineManager", "getInstanceId failed", task.getException());
                } else if (task.getResult() != null) {
                    String token = task.getResult().getToken();
                    Logger2.logInfo("EngineManager", "Engine Manager Token received");
                    configuration.setPushNotificationUri(context.getPackageName(), token);
                }
            }
        });
        configuration.setAuthenticationToken(AppPreferences.getInstance().getString(AppPreferences.PrefKey.Ticket, ""));
        // Caps the number of concurrent incoming calls the engine accepts at two.
        configuration.setIncomingCallsLimit(2);
        configuration.setServerUrl(AppPreferences.getInstance().getString(AppPreferences.PrefKey.VoipURL, ""));
        // When no policy is stored, `NetworkPolicy.None` is used; an engine that is not started
        // yet only gets the value persisted.
        setNetworkPolicy(NetworkService.NetworkPolicy.fromInt(AppPreferences.getInstance().getInt(AppPreferences.PrefKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue())));
        engine.setApiAccessStrategy(AppPreferences.getInstance().getString(AppPreferences.PrefKey.ServerAddress, ""), AppPreferences.getInstance().getString(AppPreferences.PrefKey.Ticket, ""), AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserDomain, ""), AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserName, ""));
        this.engine.registerEngineListener(engineListener);
    }

    public void setVibrationEnabled(boolean z) {
        if (this.engine != null && this.engine.getAudioController() != null) {
            this.engine.getAudioController().setVibrationForInboundCallsEnabled(z);
        }
    }

    public void syncEngineState() {
        Logger2.logDebug("EngineManager", "magic");
        // Without a stored user name, nothing is configured, started or changed.
        if (AppPreferences.getInstance().hasUserName()) {
            Logger2.logDebug("EngineManager", "configuring");
            configureEngine();
            Logger2.logDebug("EngineManager", "starting");
            startEngine();
            // Login needs the feature flag, VoIP not disabled, and audio permission.
            if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureVoip, false) && !AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.VoipDisabled, true) && PermissionsHandler.getInstance().hasAudioPermissions(this.context)) {
                loginEngine();
            }
            // Logout depends only on the flags. With VoIP enabled but no audio permission, neither
            // branch runs and the engine keeps its current login state.
            if (!AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureVoip, false) || AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.VoipDisabled, true)) {
                if (this.engine != null && this.engine.isLoggedIn()) {
                    Logger2.logDebug("EngineManager", "Logging out");
                    this.engine.logout();
                }
            }
        }
    }

    public void attachCall(Call call) {
        if (this.callUiController == null) {
            this.callUiController = new MinimizedCallView(this.context);
        }
        // With a null engine, the view is created but its call is left unchanged.
        if (this.engine != null) {
            this.callUiController.setCall(call);
            this.callUiController.refresh();
        }
    }

    public void initEngineLogging() {
        Logger2.logDebug("EngineManager", "adding logger");
        // Routes engine log output into `DiagnosticLogger`, enabled only when the
        // `EngineLoggingEnabled` preference is true (default off), and makes it the backend for
        // `Logger2` as well.
        this.engine.registerEngineLoggerListener(DiagnosticLogger.getInstance());
        if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.EngineLoggingEnabled, false)) {
            DiagnosticLogger.getInstance().enable();
        } else {
            DiagnosticLogger.getInstance().disable();
        }
        Logger2.setLogger(DiagnosticLogger.getInstance());
    }

    private void startServiceIntent(Intent intent) {
        // `ContextCompat.startForegroundService` uses `startForegroundService` on API 26 and above
        // and `startService` below, so every service intent from this class goes out as a
        // foreground start.
        ContextCompat.startForegroundService(this.context, intent);
    }

    public boolean containsCall(String str) {
        // Answers from `CallManager`'s records, not from the engine's call service.
        return CallManager.getInstance().hasCallWithId(str);
    }
}
