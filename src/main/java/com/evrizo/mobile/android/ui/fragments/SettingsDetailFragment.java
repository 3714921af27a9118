package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.DiagnosticLogger;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.sync.ContactSyncManager;

/**
 * The settings of one group. The group's key is both key and value of the single argument; the
 * screen of that key in settings_detail.xml is shown. The preferences store under the
 * AppPreferences keys; the VoIP network policy, an int there, is handed to the engine manager, and
 * the contact-sync switch to ContactSyncManager, the engine-logging switch to the diagnostic logger at
 * once; "Send logs" sends the diagnostic logs.
 */
public class SettingsDetailFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        String key = rootKey;
        if (key == null && getArguments() != null && !getArguments().isEmpty()) {
            key = getArguments().keySet().iterator().next();
        }
        setPreferencesFromResource(R.xml.settings_detail, key);
        ListPreference policy = findPreference("voip_network_policy");
        if (policy != null) {
            policy.setValue(String.valueOf(AppPreferences.getInstance().getInt(AppPreferences.PrefKey.NetworkPolicy,
                    NetworkService.NetworkPolicy.None.getValue())));
            policy.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            policy.setOnPreferenceChangeListener((preference, value) -> {
                EvrizoApplication.getInstance().getStorage().setNetworkPolicy(
                        NetworkService.NetworkPolicy.fromInt(Integer.parseInt((String) value)));
                return true;
            });
        }
        Preference syncFavorites = findPreference("SyncFavorites");
        if (syncFavorites != null) {
            syncFavorites.setOnPreferenceChangeListener((preference, value) -> {
                ContactSyncManager.getInstance().setSyncFavorites(requireContext().getApplicationContext(), (Boolean) value);
                return true;
            });
        }
        Preference engineLogging = findPreference("EngineLoggingEnabled");
        if (engineLogging != null) {
            engineLogging.setOnPreferenceChangeListener((preference, value) -> {
                AppPreferences.getInstance().setBoolean(AppPreferences.PrefKey.EngineLoggingEnabled, (Boolean) value);
                EvrizoApplication.getInstance().getStorage().initEngineLogging();
                return true;
            });
        }
        Preference sendLogs = findPreference("send_logs");
        if (sendLogs != null) {
            sendLogs.setOnPreferenceClickListener(preference -> {
                DiagnosticLogger.getInstance().sendLogs();
                return true;
            });
        }
    }
}
