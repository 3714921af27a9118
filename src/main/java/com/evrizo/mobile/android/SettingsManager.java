package com.evrizo.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrizo.mobile.android.AppPreferences.PrefKey;

/**
 * Answers whether a setting is on, read from the app's preferences (the store AppPreferences
 * writes). "menu_voicemail" is the voicemail tab: on while the server gives the downloadVoiceMail
 * feature, so voicemails are listed there and not among the missed calls.
 */
public class SettingsManager {

    private static SettingsManager instance;

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * Any other key is read as the boolean preference of that name; an unset one is off.
     */
    public boolean isEnabled(String key, Context context) {
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        if ("menu_voicemail".equals(key)) {
            return prefs.getBoolean(PrefKey.FeatureDownloadVoiceMail.name(), false);
        }
        return prefs.getBoolean(key, false);
    }
}
