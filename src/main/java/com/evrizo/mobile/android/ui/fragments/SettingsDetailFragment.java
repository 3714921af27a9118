package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.evrizo.mobile.android.R;

/**
 * The settings of one group. The group's key is both key and value of the single argument; the
 * screen of that key in settings_detail.xml is shown. The preferences store under the
 * AppPreferences keys.
 */
public class SettingsDetailFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        String key = rootKey;
        if (key == null && getArguments() != null && !getArguments().isEmpty()) {
            key = getArguments().keySet().iterator().next();
        }
        setPreferencesFromResource(R.xml.settings_detail, key);
    }
}
