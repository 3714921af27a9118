/*
 * Keeps the collaboration credentials in AppPreferences and reads the feature flag that turns
 * collaboration on. loadCredentials and saveCredentials work over the same eight preference keys,
 * so a DTO written by one is read back field by field by the other. register only hands the
 * caller's callback to BelrazoClient to fetch credentials. The static methods need no instance.
 */
package com.evrizo.mobile.android;

import android.content.Context;

import com.evrizo.mobile.android.AppPreferences.PrefKey;
import com.evrizo.mobile.android.belrazo.BelrazoClient;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;

public class BelrazoManager {

    private static BelrazoManager instance;
    
    /**
     * Private, so the only instance is the one getInstance creates lazily.
     */
    private BelrazoManager(){}
        
    /**
     * Implemented by callers of register; the object is passed unchanged to
     * BelrazoClient.fetchCredentials.
     */
    public interface BelrazoCallback {
        void onCredentials(BelrazoCredentialsDTO dto);
        void onStatus(int r, String s);
    }

    public static void register(BelrazoCallback callback, Context context) {
        BelrazoClient.getInstance(context).fetchCredentials(callback);
    }
                
    public static boolean isEnabled() {
        // The feature stays off unless the FeatureCollaboration preference has been stored as
        // true.
        return AppPreferences.getInstance().getBoolean(PrefKey.FeatureCollaboration, false);        
    }
                
    public static BelrazoManager getInstance() {
        if (instance == null) 
            instance = new BelrazoManager();                        
        return instance;
    }
    
    public BelrazoCredentialsDTO loadCredentials() {
        BelrazoCredentialsDTO dto = new BelrazoCredentialsDTO();
        
        // A key that was never saved yields null in the matching DTO field, so callers must cope
        // with partly filled or empty credentials.
        dto.setClientId(AppPreferences.getInstance().getString(PrefKey.CollaborationClientId, null));
        dto.setClientSecret(AppPreferences.getInstance().getString(PrefKey.CollaborationSecret, null));
        
        dto.setOrgId(AppPreferences.getInstance().getString(PrefKey.CollaborationOrgId, null));
        dto.setMode(AppPreferences.getInstance().getString(PrefKey.CollaborationMode, null));
        dto.setAppUrl(AppPreferences.getInstance().getString(PrefKey.CollaborationUrl, null));
        dto.setWssUrl(AppPreferences.getInstance().getString(PrefKey.CollaborationWSSUrl, null));
        dto.setApiUrl(AppPreferences.getInstance().getString(PrefKey.CollaborationApiUrl, null));
        dto.setJsUrl(AppPreferences.getInstance().getString(PrefKey.CollaborationJSUrl, null));
        return dto;
    }
    
    /**
     * Writes all eight keys that loadCredentials reads, null DTO fields included, and flushes once
     * after the last one.
     */
    public void saveCredentials(BelrazoCredentialsDTO dto) {        
        AppPreferences.getInstance().setString(PrefKey.CollaborationClientId, dto.getClientId());
        AppPreferences.getInstance().setString(PrefKey.CollaborationSecret, dto.getClientSecret());
        AppPreferences.getInstance().setString(PrefKey.CollaborationOrgId, dto.getOrgId());
        AppPreferences.getInstance().setString(PrefKey.CollaborationMode, dto.getMode());
        AppPreferences.getInstance().setString(PrefKey.CollaborationUrl, dto.getAppUrl());
        AppPreferences.getInstance().setString(PrefKey.CollaborationWSSUrl, dto.getWssUrl());
        AppPreferences.getInstance().setString(PrefKey.CollaborationApiUrl, dto.getApiUrl());
        AppPreferences.getInstance().setString(PrefKey.CollaborationJSUrl, dto.getJsUrl());
        AppPreferences.getInstance().flush();
    }
}
