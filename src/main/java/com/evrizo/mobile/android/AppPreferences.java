package com.evrizo.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Wrapper class for shared preferences.
 * String changes are collected and written together on flush.
 */
public class AppPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Transfer mode.
     */
    public enum TransferType {
        /**
         * Start new call for transfer. Then transfer.
         */
        ATTENDED_TRANSFER,

        /**
         * Transfer right away.
         */
        BLIND_TRANSFER,
    }

    /**
     * Default phone application action upon transfer request.
     */
    public enum TransferMode {
        /**
         * Always do attended transfer.
         */
        ALWAYS_ATTENDED_TRANSFER,

        /**
         * Always do blind transfer.
         */
        ALWAYS_BLIND_TRANSFER,

        /**
         * Ask each time about action.
         */
        ASK,
    }

    public enum PrefKey {
        /**
         * A ticket for server authentication.
         */
        Ticket,

        /**
         * A hostname/IP+port of server to connect to.
         */
        ServerAddress,

        /**
         * Session identifier from server.
         */
        SessionId,

        /**
         * A string from server to identify this client in server log.
         */
        UserAgent,

        /**
         * A domain name to match with a resolved server address.
         */
        UserDomain,

        /**
         * A user name used for login on server.
         */
        UserName,

        /**
         * Connected user's full name.
         */
        UserDisplayName,

        /**
         * If IM (chat) feature is enabled for user.
         */
        ImEnabled,

        /**
         * Timeout for updates from server.
         */
        TimeoutUpdateFromServer,

        /**
         * Number of request retries.
         */
        RequestRetries,

        /**
         * Timeout for user configuration updates.
         */
        TimeoutUpdateUserConfig,

        /**
         * A default action when call is initiated.
         */
        CallSetup,

        /**
         * Answer Place such as Office, Home, Medical etc.
         */
        AnswerPlace,

        /**
         * HTTP timeout in milliseconds.
         */
        RequestTimeoutMillis,

        /**
         * Device number, used for authentication of call fowarding calls.
         */
        DeviceNumber,

        /**
         * Server returned ticket as bound to this account name
         */
        ticket_bound_to_device,

        /**
         * Server version, obtained on login.
         */
        ServerVersion,

        /**
         * Entry to enable notifications.
         */
        Notification,

        /**
         * Entry to store the Android preferences UI state, to open and close
         * the notification entries inner group.
         */
        NotificationsGroup,

        /**
         * To enable Instant Messages (chat).
         */
        NotificationIM,

        /**
         * To enable Log Entries (missing calls, etc).
         */
        NotificationLogEntries,

        /**
         * To enable Activity SIM (presence) notifications.
         */
        NotificationActSIM,

        /**
         * To enable Contact Presence notifications.
         */
        NotificationPresence,

        /**
         * Switches not-logged-in log files on and off.
         */
        loggingEnabled,

        /**
         * If GSM transfer or blind is allowed.
         */
        gsmTransfer,

        /**
         * Whether to show the GSM transfer popup.
         */
        gsmTransferPopup,
        /**
         * Preffered number transfer prefix
         */
        TransferPrefix,

        /**
         * Feature for collecting and sending the log to the portal
         */
        FeatureLog,
        /**
         * Feature for ACD
         */
        FeatureACD,
        /**
         * Feature for Transfer
         * Ask , attended or blind
         */
        FeatureTransfer,
        /**
         * Feature for HTTP Transfer
         * Ask , attended or blind
         */
        FeatureHTTPTransfer,
        /**
         * Feature for VoIP
         */
        FeatureVoip,
        /**
         * Feature to able schedule Presence in Presence Panel
         */
        FeatureSchedulePresence,
        /**
         * Feature to enable Presence until next working day in Presence Panel
         */
        FeaturePresenceUntilNextWorkingDay,
        /**
         * Feature to enable override of availability
         */
        FeatureAvailabilityOverride,
        /**
         * Feature to enable diversion
         */
        FeatureDiversion,
        /**
         * Feature to enable activity diversion
         */
        FeatureActivityDiversion,
        /**
         * Feature to enable Contact Status.
         */
        FeatureContactStatus,
        /**
         * Feature to enable Conference.
         */
        FeatureConference,
        /**
         * Feature to enable Federated Queues.
         */
        FeaturefederatedQueues,
        /**
         * Feature to enable Directory Fileds.
         */
        FeatureDirectoryFields,
        /***
         * Feature to enable Contact Scheduled Presence.
         */
        FeatureContactScheduledPresence,
        /***
         * Feature to enable Collaboration, like Belrazo.
         */
        FeatureCollaboration,
        /***
         * Feature to enable Rooms.
         */
        FeatureRooms,
        /***
         * Feature to enable Custom Outbound Caller Id.
         */
        FeatureOutboundCallerId,
        /***
         * Feature to enable Groups Call Log.
         */
        FeatureGroupsCallLog,
        /***
         * Feature to enable Groups Call Log v2.
         */
        FeatureGroupsCallLogV2,
        /***
         * Feature to enable Downloas Voice Mail.
         */
        FeatureDownloadVoiceMail,
        /***
         * To disable VoIP.
         */
        VoipDisabled,
        /***
         * To enable VoIP over Wifi only.
         */
        VoipWifiOnly,
        /***
         * VoIP User Name.
         */
        VoipUserName,
        /***
         * VoIP Password.
         */
        VoipPassword,
        /***
         * VoIP URL.
         */
        VoipURL,
        /***
         * VoIP Logged In.
         */
        VoipLoggedIn,
        /***
         * Network Policy.
         */
        NetworkPolicy,        

        /***
         * Make vibration upon incoming call.
         */
        VoipVibration,
    
        /***
         * User Server Has Time Zones.
         */
        HasTimeZones,  
        
          /***
         *User Selected Transfer Type.
         */
        UserSeletedTransfer,
        
        /**
         * Client Id for Collaboration.
         */
        CollaborationClientId,
        
        /**
         * Secret for Collaboration.
         */
        CollaborationSecret,
        
        /**
         * Url for Collaboration.
         */
        CollaborationUrl,
        
        /**
         * Mode for collaboration, on prem or cloud.
         */
        CollaborationMode,

        /**
         * OrgId for collaboration
         */
        CollaborationOrgId,
        
        /**
         * Collaboration WebSocket URL.
         */
        CollaborationWSSUrl,
        /**
         * Collaboration Api URL.
         */
        CollaborationApiUrl,
        /**
         * Collaboration JS Url.
         */
        CollaborationJSUrl,
        /**
         * To Sync Favorites.
         */
        SyncFavorites,
        /**
         * Feature for Groups. 
         */
        FeatureGroups,
        
        /**
         * To enable logging in engine.
         */
        EngineLoggingEnabled,
        /**
         * VoIP Network Profile.
         */
        VoipNetworkProfile,
        
        /**
         * Emergency numbers.
         */
        EmergencyNumbers,
        /**
         * Mobile VoIP Settings.
         */
        FeatureMobileVoipSettings,
        /**
         * Cache time to live
         */
        CacheTtl,
        /**
         * Cache purged time
         */
        CachePurgedTime,
        /**
         * Is app in foreground
         */
        AppForegroud,
        /**
         * Belrazo Push Application ID
         */
        BelrazoPushApplicationId,
        /**
         * Belrazo Push API Key
         */
        BelrazoPushAPIKey,
        /**
         * Belrazo Push Database URL
         */
        BelrazoPushDatabaseURL,
        /**
         * Belrazo Push Sender ID
         */
        BelrazoPushSenderId,
        /**
         * Linked Org Collaboration
         */
        FeatureLinkedOrgCollaboration,
        /**
         * Call Recording
         */
        FeatureCallRecordingControl,
        /**
         * Update User Photo
         */
        FeatureUpdateUserPhoto,
        /**
         * Carddav
         */
        FeatureCardDav,
        /**
         * Carddav URL
         */
        CardDavURL,
        /**
         * Contact Synchronisation
         */
        ContactSync,
        /**
         * Analytics Portal
         */
        AnalyticsPortalUrl,
        /**
         * Feature Conference Enhanced
         */
        FeatureConferenceEnhanced,
        /**
         * First Day of Week
         */
        FirstDayOfWeek,
        /**
         * Self Managed Connection Service
         */
        SelfManagedConnectionService,
        /**
         * App Version
         */
        AppVersion,
    }
    
    private Context context;
    private SharedPreferences prefs;
    private Vector<PrefsChangeListener> listeners = new Vector<PrefsChangeListener>();    
    private HashMap<String, String> pendingChanges = new HashMap<String, String>();
    private HashMap<String, String> snapshot = new HashMap<String, String>();
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private boolean batching;

    private static AppPreferences instance;

    private AppPreferences() {
    }

    /**
     * Creation is not synchronized, so the first call should happen on one thread.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }

        return instance;
    }

    public void init(Context ctx) {
        // Only the first call takes effect; later contexts are ignored.
        if (context != null) {
            return;
        }

        context = ctx;
        prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public void setBoolean(PrefKey key, boolean value) {
        lock.writeLock().lock();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key.name(), value);
        editor.apply();
        lock.writeLock().unlock();
    }

    public boolean isConfigured() {
        // Both the server address and the ticket must be non-empty strings.
        return hasValue(PrefKey.ServerAddress) && hasValue(PrefKey.Ticket);
    }

    public ConnectionInfo parseSessionInfo(String string) {
        if (!TextUtils.isEmpty(string)) {
            ConnectionInfo tuple = new ConnectionInfo();

            // Input is "key=value" pairs split on ';'; text after a second '=' in a pair is
            // dropped, and pairs without '=' are ignored.
            String[] parts = string.split(";");
            HashMap<String, String> map = new HashMap<String, String>();

            for (String part : parts) {
                String[] keyValue = part.split("=");

                if (keyValue.length >= 2) {
                    map.put(keyValue[0], keyValue[1]);
                }
            }

            if (map.containsKey("hostname")) {
                tuple.setServerAddress(map.get("hostname"));
            }

            if (map.containsKey("ticket")) {
                tuple.setTicket(map.get("ticket"));
            }

            if (map.containsKey("ticket-bound-to-device")) {
                tuple.setAccount(map.get("ticket-bound-to-device"));
            }

            return tuple;
        }

        // Null or empty input gives null; otherwise a ConnectionInfo is returned even when no
        // known key was found.
        return null;
    }

    /**
     * Returns whether a batched change set is in progress.
     */
    public boolean isBatching() {
        return batching;
    }

    /**
     * Marks start of batched change set.
     */
    public void beginBatch() {
        // Taking the snapshot before changes arrive lets endBatch report keys whose stored value
        // moved during the batch.
        batching = true;
        snapshot.clear();

        for (PrefKey key : PrefKey.values()) {
            if (prefs.contains(key.name())) {
                // Boolean entries are skipped; only plain string values are compared later.
                if (key == PrefKey.Notification ||
                    key == PrefKey.NotificationActSIM ||
                    key == PrefKey.NotificationIM ||
                    key == PrefKey.NotificationPresence ||
                    key == PrefKey.NotificationLogEntries ||
                    key == PrefKey.FeatureACD ||
                    key == PrefKey.FeatureLog ||
                    key == PrefKey.FeatureTransfer ||
                    key == PrefKey.FeatureHTTPTransfer ||
                    key == PrefKey.FeatureVoip ||
                    key == PrefKey.FeatureSchedulePresence ||
                    key == PrefKey.FeatureConference ||
                    key == PrefKey.FeaturefederatedQueues ||
                    key == PrefKey.FeatureOutboundCallerId ||
                    key == PrefKey.HasTimeZones ||
                    key == PrefKey.VoipVibration || !(prefs.getAll().get(key.name()) instanceof String)) {
                    continue;
                }

                snapshot.put(key.name(), getString(key, null));
            }
        }
    }

    /**
     * Commits batched change set.
     */
    public void endBatch() {
        // Flushing while batching is still true makes it compare against the snapshot instead of
        // writing pending values.
        flush();
        batching = false;
        snapshot.clear();
    }

    public void registerListener() {
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public void unregisterListener() {
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Outside a batch, and for the notification switches, nothing is mirrored back into this
        // class.
        if (!batching || key.equals(PrefKey.Notification.name()) ||
                key.equals(PrefKey.NotificationActSIM.name()) ||
                key.equals(PrefKey.NotificationIM.name()) ||
                key.equals(PrefKey.NotificationLogEntries.name()) ||
                key.equals(PrefKey.NotificationPresence.name())) {
            return;
        }

        if (key.equals(PrefKey.VoipVibration.name())) {
            // The vibration switch goes straight to storage with true as its default and is never
            // queued as a string change.
            EvrizoApplication.getInstance().getStorage().setVibrationEnabled(sharedPreferences.getBoolean(key, true));
            return;
        }

        Object value = sharedPreferences.getAll().get(key);

        if (value instanceof Boolean) {
            setBoolean(PrefKey.valueOf(key), sharedPreferences.getBoolean(key, false));
        } else if (value instanceof String) {
            setStringByName(key, sharedPreferences.getString(key, ""));
        }
    }

    public boolean isSupportedVersion(String version) {
        String configVersion = getString(PrefKey.ServerVersion, "0.0.0");
        String[] parts = configVersion.split("\\.");

        String[] parts2 = version.split("\\.");

        // Only major and minor parts are compared; for example, with server 3.5, "3.4" and "2.9"
        // pass while "3.6" and "4.0" fail. A version without a dot throws.
        return
            Integer.parseInt(parts2[0]) < Integer.parseInt(parts[0]) ||
            Integer.parseInt(parts2[0]) == Integer.parseInt(parts[0]) &&
            Integer.parseInt(parts2[1]) <= Integer.parseInt(parts[1]);
    }

    public String getString(PrefKey key, String defaultValue) {
        if (prefs == null) {
            throw new IllegalArgumentException();
        }

        lock.readLock().lock();
        String result = prefs.getString(key.name(), defaultValue);
        lock.readLock().unlock();
        return result;
    }

    public void setInt(PrefKey key, int value) {
        lock.writeLock().lock();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key.name(), value);
        editor.apply();
        lock.writeLock().unlock();
    }

    public boolean getBoolean(PrefKey key, boolean defaultValue) {
        if (prefs == null) {
            throw new IllegalArgumentException();
        }

        lock.readLock().lock();
        //If VoIP is not enabled, the option for disabling it is reported as off
        if(key == PrefKey.VoipDisabled && !prefs.getBoolean(PrefKey.FeatureVoip.name(), false)){
            lock.readLock().unlock();
            return false;
        }
        boolean result = prefs.getBoolean(key.name(), defaultValue);
        lock.readLock().unlock();
        return result;
    }

    public void setLong(PrefKey key, long value) {
        lock.writeLock().lock();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key.name(), value);
        editor.apply();
        lock.writeLock().unlock();
    }

    public boolean hasUserName() {
        return hasValue(PrefKey.UserName);
    }

    public String getUserAddress() {
        // Missing parts become empty, so an empty configuration gives "@".
        return getString(PrefKey.UserName, "") + "@" + getString(PrefKey.UserDomain, "");
    }

    public int getInt(PrefKey key, int defaultValue) {
        if (prefs == null) {
            throw new IllegalArgumentException();
        }

        lock.readLock().lock();
        int result = prefs.getInt(key.name(), defaultValue);
        lock.readLock().unlock();
        return result;
    }

    /**
     * String writes are only queued; readers keep seeing the old stored value until flush.
     */
    public void setString(PrefKey key, String value) {
        lock.writeLock().lock();
        pendingChanges.put(key.name(), value);
        lock.writeLock().unlock();
    }

    public boolean hasValue(PrefKey key) {
        lock.readLock().lock();

        // Only a non-empty string counts; reading a key stored as another type with getString
        // throws ClassCastException.
        if (prefs.contains(key.name()) && prefs.getString(key.name(), "").length() > 0) {
            lock.readLock().unlock();
            return true;
        }

        lock.readLock().unlock();
        return false;
    }

    public long getLong(PrefKey key, long defaultValue) {
        if (prefs == null) {
            throw new IllegalArgumentException();
        }

        lock.readLock().lock();
        long result = prefs.getLong(key.name(), defaultValue);
        lock.readLock().unlock();
        return result;
    }

    public boolean isEmergencyNumber(String callee){
          lock.readLock().lock();
          Set<String> m_EmergencyNumbers = prefs.getStringSet((PrefKey.EmergencyNumbers).name(), new HashSet<String>());
          lock.readLock().unlock();
          if(m_EmergencyNumbers.contains(callee)){
             return true;  
          }else{
              return false;
          }
    }

    public void setStringSet(String key, Set<String> value) {
        lock.writeLock().lock();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.apply();
        lock.writeLock().unlock();
    }
    
    public Set<String> getStringSet(String key) {
        if (prefs == null) {
            throw new IllegalArgumentException();
        }

        lock.readLock().lock();
        Set<String> result = prefs.getStringSet(key, new HashSet<String>());
        lock.readLock().unlock();
        return result;
    }

    public void setStringByName(String key, String value) {
        lock.writeLock().lock();

        // Names that match no PrefKey are dropped without notice.
        for (PrefKey k : PrefKey.values()) {
            if (k.name().equals(key)) {
                pendingChanges.put(k.name(), value);
                break;
            }
        }

        lock.writeLock().unlock();
    }

    public boolean flush() {
        if (prefs == null) {
            return false;
        }

        lock.writeLock().lock();

        ArrayList<String> keysChanged = new ArrayList<String>();

        // Outside a batch, only values that differ from the stored ones are written, and each
        // written key is reported as changed.
        if (!batching) {
            SharedPreferences.Editor editor = prefs.edit();

            for (Map.Entry<String, String> change : pendingChanges.entrySet()) {
                String value = prefs.getString(change.getKey(), null);

                // A null pending value makes equals throw; callers must not queue null strings.
                if (value == null || !change.getValue().equals(value)) {
                    keysChanged.add(change.getKey());
                    editor.putString(change.getKey(), change.getValue());
                }
            }

            // Apply changes in a big batch.
            editor.apply();
        } else {
            // Inside a batch nothing is written; a key counts as changed when it is absent from
            // the snapshot or its stored value differs from the snapshot.
            for (Map.Entry<String, String> change : pendingChanges.entrySet()) {
                String value = prefs.getString(change.getKey(), null);
                String oldValue = snapshot.get(change.getKey());

                if (oldValue == null) {
                    keysChanged.add(change.getKey());
                } else if (!oldValue.equals(value)) {
                    keysChanged.add(change.getKey());
                }
            }
        }

        // The lock is released before listeners run, so a listener can read or set preferences
        // without deadlocking on the write lock.
        lock.writeLock().unlock();

        // Notify on changed items.
        for (PrefsChangeListener listener : listeners) {
            listener.onKeysChanged(keysChanged);
        }

        // Returns true only when at least one key was reported, so flushing identical values gives
        // false.
        boolean hadValues = keysChanged.size() > 0;

        // Pending changes are cleared outside the lock, so a setString from another thread during
        // notification can be lost.
        pendingChanges.clear();
        keysChanged.clear();

        return hadValues;
    }

    /**
     * Checks if a key is stored in persistent store.
     * @param key The key to look up.
     * @return True if key is stored.
     */
    public boolean hasKey(PrefKey key) {
        lock.readLock().lock();
        boolean has = prefs.contains(key.name());
        lock.readLock().unlock();
        return has;
    }

    public String getServiceUrl(int serviceVersion, String action) {
        String serviceApi = "";

        // Only version 2 has a configuration URL; other versions yield an empty string.
        if (serviceVersion == 2) {
            // A missing server version is taken as "3.5", which uses the mobile configuration URI;
            // null is returned when that URI is not available.
            String version = prefs.getString(PrefKey.ServerVersion.name(), "3.5");
            if(TextUtils.equals(version, "3.4")){
                Uri userConfigUri = ApiUris.userConfigUri();
                serviceApi = userConfigUri != null ? userConfigUri.toString() : "";
            } else {
                Uri mobileConfigUri = ApiUris.mobileConfigUri();
                if (mobileConfigUri == null){
                    return null;
                }

                serviceApi = mobileConfigUri.toString();
            }
        }

        return serviceApi;
    }

    /**
     * Sets entire list of emergency numbers.
     * @param numbers The new set of numbers.
     */
    public void setEmergencyNumbers(Set<String> numbers) {
        lock.writeLock().lock();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(PrefKey.EmergencyNumbers.name(), numbers);
        editor.apply();
        lock.writeLock().unlock();
    }
}
