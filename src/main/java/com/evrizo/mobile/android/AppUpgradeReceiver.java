/*
 * Runs when the app's package is replaced. It re-initialises the shared preferences with the
 * application context and stores a fixed version string. If no contact-sync choice is stored yet
 * (-1), it derives one from the favourites-sync flag: set means 1 and enable sync, unset means
 * disable sync and 0. It then flushes the preferences.
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrizo.mobile.android.sync.ContactSyncManager;

public class AppUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            AppPreferences.getInstance().init(context.getApplicationContext());
            AppPreferences.getInstance().setString(AppPreferences.PrefKey.AppVersion, "6.8.0.6554");
            if (AppPreferences.getInstance().getInt(AppPreferences.PrefKey.ContactSync, -1) == -1) {
                if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.SyncFavorites, false)) {
                    AppPreferences.getInstance().setInt(AppPreferences.PrefKey.ContactSync, 1);
                    ContactSyncManager.getInstance().enableSync(context);
                } else {
                    ContactSyncManager.getInstance().disableSync(context);
                    AppPreferences.getInstance().setInt(AppPreferences.PrefKey.ContactSync, 0);
                }
            }
            AppPreferences.getInstance().flush();
        }
    }
}
