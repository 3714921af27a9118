package com.evrizo.mobile.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.carddav.syncadapter.CardDavAccountSetup;

/**
 * Switches the sync of server contacts into Android's contacts (account type
 * com.evrizo.mobile.android.destiny).
 */
public class ContactSyncManager {
    private static final String ACCOUNT_TYPE = "com.evrizo.mobile.android.destiny";
    private static ContactSyncManager instance;

    public static synchronized ContactSyncManager getInstance() {
        if (instance == null) {
            instance = new ContactSyncManager();
        }
        return instance;
    }

    /**
     * The settings' SyncFavorites switch: on, contacts sync from the CardDAV address book
     * (ContactSync 2) when the config turns CardDAV on and gives its address, else the favourites
     * (ContactSync 1); off, both accounts go (ContactSync 0).
     */
    public void setSyncFavorites(Context context, boolean on) {
        AppPreferences preferences = AppPreferences.getInstance();
        if (!on) {
            preferences.setInt(AppPreferences.PrefKey.ContactSync, 0);
            CardDavAccountSetup.removeAccounts(context);
            disableSync(context);
        } else if (preferences.getBoolean(AppPreferences.PrefKey.FeatureCardDav, false)
                && !TextUtils.isEmpty(preferences.getString(AppPreferences.PrefKey.CardDavURL, null))) {
            preferences.setInt(AppPreferences.PrefKey.ContactSync, 2);
            disableSync(context);
            CardDavAccountSetup.setupAccount(context);
        } else {
            preferences.setInt(AppPreferences.PrefKey.ContactSync, 1);
            CardDavAccountSetup.removeAccounts(context);
            enableSync(context);
        }
    }

    /**
     * Adds the sync account (named after the app), turns its contact sync on and asks for a sync
     * now. An existing account is kept.
     */
    public void enableSync(Context context) {
        Account account = new Account(context.getString(R.string.app_name), ACCOUNT_TYPE);
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, extras);
    }

    /**
     * Stops syncing and removes the sync accounts, and with them their contacts. Nothing happens
     * when there is no such account.
     */
    public void disableSync(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
            ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);
            accountManager.removeAccount(account, null, null);
        }
    }
}
