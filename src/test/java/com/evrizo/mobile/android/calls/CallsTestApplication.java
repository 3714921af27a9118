package com.evrizo.mobile.android.calls;

import com.evrizo.mobile.android.TestEvrizoApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The application of the call tests. On a device each start is a new process; Robolectric keeps
 * the classes, and so the singletons of the app and the engine, from one test to the next. They
 * are forgotten here before the application starts.
 */
public class CallsTestApplication extends TestEvrizoApplication {
    private static final String[] SINGLETONS = {"com.evrizo.engine.sdk.EngineFactory",
            "AppPreferences", "CallManager", "ui.voip.VoipDialogFragment", "NotificationHelper2",
            "ui.ConferenceDialogs", "EvrizoAlertsManager", "UserConfigManager", "PersonalPresenceManager",
            "http.volley.CacheManager", "belrazo.BelrazoChatManager", "BelrazoManager", "belrazo.BelrazoClient",
            "ContactsManager", "ChatsManager", "DiagnosticLogger", "TransferService", "TransferService2",
            "SettingsManager", "presence.PresenceService", "FileCache", "sync.ContactSyncManager",
            "data.remote.repository.AvatarSync", "data.remote.repository.AvatarLoader"};

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName(name.startsWith("com.") ? name : "com.evrizo.mobile.android." + name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && !f.getType().isPrimitive() && f.getType() == (name.endsWith("Factory") ? f.getType() : c)) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }
}
