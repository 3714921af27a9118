/*
 * Creates, finds and removes the app's CardDAV sync account in the Android account manager, keyed
 * by the app name and one fixed account type. setupAccount first deletes any matching account and
 * then adds a new one. If adding succeeds, a background task stores the CardDAV server URL from
 * app preferences, turns on sync for ungrouped contacts, and enables automatic and daily contact
 * sync. If adding fails, the contact-sync preference is set to 0. hasAccount and removeAccounts
 * match on both type and name, so other accounts of the same type are left alone.
 */
package com.evrizo.mobile.android.carddav.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.carddav.ContactsStorageException;
import com.evrizo.mobile.android.carddav.storage.CardDavContactsStorage;

public class CardDavAccountSetup {

    public static void setupAccount(final Context context) {

        // Removing first clears any earlier account with the same name and type, which
        // addAccountExplicitly would otherwise reject by returning false.
        removeAccounts(context);
        final Account account = new Account(getAccountName(context), "com.evrizo.mobile.android.destiny.carddav");
        AccountManager accountManager = (AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE);
        // The account is added with a null password and null extras; the only per-account setting
        // written below is the server URL, through the storage object.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // The work runs on AsyncTask's shared executor, so setupAccount returns before the
            // account is configured.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    // The acquired client is released exactly once, in the finally block, whether
                    // or not storage setup throws.
                    ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
                    CardDavContactsStorage cardDavStorage = new CardDavContactsStorage(account, provider);
                    try {
                        AppPreferences preferences = AppPreferences.getInstance();
                        // If no URL is saved, the default null is passed on to the storage
                        // unchanged.
                        String serverUrl = preferences.getString(AppPreferences.PrefKey.CardDavURL, null);
                        cardDavStorage.setServerUrl(serverUrl);
                        // Setting SHOULD_SYNC and UNGROUPED_VISIBLE to 1 makes the account's
                        // contacts sync and show even when they belong to no group.
                        ContentValues groupQuery = new ContentValues(2);
                        groupQuery.put(ContactsContract.Settings.SHOULD_SYNC, 1);
                        groupQuery.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
                        cardDavStorage.updateSyncSettings(groupQuery);
                    } catch (ContactsStorageException e) {
                        e.printStackTrace();
                    } finally {
                        if (provider != null) {
                            provider.release();
                        }
                    }

                    // These calls run after the provider is released and also after a caught
                    // storage exception, so sync is enabled whatever the URL step did.
                    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                    // The period is in seconds: 24 * 60 * 60 = 86400, which is once a day, with
                    // empty extras.
                    ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, new Bundle(), 24 * 60 * 60);

                }
            });
        } else {
            // The account could not be added, so contact sync is switched off
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setInt(AppPreferences.PrefKey.ContactSync, 0);
        }
    }

    /**
     * The account name is the localized app_name string, so a change to that string makes existing
     * accounts stop matching hasAccount and removeAccounts.
     */
    private static String getAccountName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static boolean hasAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.evrizo.mobile.android.destiny.carddav");
        if (accounts.length > 0) {
            for (Account account : accounts) {
                if (account.name.equals(getAccountName(context))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.evrizo.mobile.android.destiny.carddav");
        if (accounts.length > 0) {
            for (Account account : accounts) {
                if (account.name.equals(getAccountName(context))) {
                    // The callback and handler are null, so removal is not awaited; pending
                    // contact sync is cancelled and the account is marked not syncable right
                    // after.
                    accountManager.removeAccount(account, null, null);
                    ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
                    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);
                }
            }
        }
    }
}
