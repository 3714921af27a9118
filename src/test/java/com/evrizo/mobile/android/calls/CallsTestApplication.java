package com.evrizo.mobile.android.calls;

import com.evrizo.mobile.android.TestEvrizoApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The call tests' application. Each start of the app is a new process on a device, but Robolectric
 * keeps the classes from one test to the next: the singletons of the app and of the engine
 * stand-in are forgotten before the application starts.
 */
public class CallsTestApplication extends TestEvrizoApplication {
    private static final String[] SINGLETONS = {"com.evrizo.engine.sdk.EngineFactory", "AppPreferences", "CallManager",
            "ui.voip.VoipDialogFragment", "NotificationHelper2", "ui.ConferenceDialogs", "EvrizoAlertsManager",
            "UserConfigManager", "PersonalPresenceManager", "http.volley.CacheManager", "belrazo.BelrazoChatManager",
            "BelrazoManager", "belrazo.BelrazoClient", "ContactsManager", "ChatsManager", "DiagnosticLogger",
            "TransferService", "TransferService2", "SettingsManager", "presence.PresenceService", "FileCache",
            "sync.ContactSyncManager", "data.remote.repository.AvatarSync", "data.remote.repository.AvatarLoader"};

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                Class<?> c = Class.forName(name.startsWith("com.") ? name : "com.evrizo.mobile.android." + name);
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c || name.endsWith("Factory"))) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
