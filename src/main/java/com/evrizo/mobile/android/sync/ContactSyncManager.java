package com.evrizo.mobile.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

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
