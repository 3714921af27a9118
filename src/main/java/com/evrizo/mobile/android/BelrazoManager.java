package com.evrizo.mobile.android;

import android.content.Context;

import com.evrizo.mobile.android.AppPreferences.PreferenceKey;
import com.evrizo.mobile.android.belrazo.BelrazoClient;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;

/**
 * Keeps the collaboration feature flag and its stored credentials.
 */
public class BelrazoManager {

    private static BelrazoManager instance;
    
    private BelrazoManager(){}
        
    public interface BelrazoCallback {
        void onCredentials(BelrazoCredentialsDTO dto);
        void onStatus(int r, String s);
    }

    /**
     * The fetch is delegated to the client, and results arrive through the callback's
     * onCredentials or onStatus. The callback never stores them itself; saveCredentials does that.
     */
    public static void register(BelrazoCallback callback, Context context) {
        BelrazoClient.getInstance(context).fetchCredentials(callback);
    }
                
    /**
     * The feature is off unless the preference has been set.
     */
    public static boolean isEnabled() {
        return AppPreferences.getInstance().getBoolean(PreferenceKey.FeatureCollaboration, false);        
    }
                
    /**
     * Lazy creation with no locking. The instance holds no state, and all the data lives in
     * AppPreferences.
     */
    public static BelrazoManager getInstance() {
        if (instance == null) 
            instance = new BelrazoManager();                        
        return instance;
    }
    
    /**
     * A key that was never saved is left null in the DTO instead of getting a default.
     */
    public BelrazoCredentialsDTO loadCredentials() {
        BelrazoCredentialsDTO dto = new BelrazoCredentialsDTO();
        
        dto.setClientId(AppPreferences.getInstance().getString(PreferenceKey.CollaborationClientId, null));
        dto.setSecret(AppPreferences.getInstance().getString(PreferenceKey.CollaborationSecret, null));
        
        dto.setOrgId(AppPreferences.getInstance().getString(PreferenceKey.CollaborationOrgId, null));
        dto.setMode(AppPreferences.getInstance().getString(PreferenceKey.CollaborationMode, null));
        dto.setUrl(AppPreferences.getInstance().getString(PreferenceKey.CollaborationUrl, null));
        dto.setWssUrl(AppPreferences.getInstance().getString(PreferenceKey.CollaborationWSSUrl, null));
        dto.setApiUrl(AppPreferences.getInstance().getString(PreferenceKey.CollaborationApiUrl, null));
        dto.setJsUrl(AppPreferences.getInstance().getString(PreferenceKey.CollaborationJSUrl, null));
        return dto;
    }
    
    /**
     * Each field overwrites its key, nulls included. One flush at the end persists all eight
     * values.
     */
    public void saveCredentials(BelrazoCredentialsDTO dto) {        
        AppPreferences.getInstance().setString(PreferenceKey.CollaborationClientId, dto.getClientId());
        AppPreferences.getInstance().setString(PreferenceKey.CollaborationSecret, dto.getSecret());
        AppPreferences.getInstance().setString(PreferenceKey.CollaborationOrgId, dto.getOrgId());
        AppPreferences.getInstance().setString(PreferenceKey.CollaborationMode, dto.getMode());
        AppPreferences.getInstance().setString(PreferenceKey.CollaborationUrl, dto.getUrl());
        AppPreferences.getInstance().setString(PreferenceKey.CollaborationWSSUrl, dto.getWssUrl());
        AppPreferences.getInstance().setString(PreferenceKey.CollaborationApiUrl, dto.getApiUrl());
        AppPreferences.getInstance().setString(PreferenceKey.CollaborationJSUrl, dto.getJsUrl());
        AppPreferences.getInstance().flush();
    }
}
