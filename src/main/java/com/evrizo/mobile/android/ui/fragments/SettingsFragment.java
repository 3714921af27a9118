package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.evrizo.mobile.android.R;

/**
 * The settings tab (5): one entry per group of settings. Each entry names a fragment, so a click
 * goes to the activity's onPreferenceStartFragment: app_settings and draw_over_settings open the
 * system screens, the others the SettingsDetailFragment of their key.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
    }
}
