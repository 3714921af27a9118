package com.evrizo.mobile.android.core.contacts.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.contacts.RawContactBuilder;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.sync.SyncBatch;

/**
 * Copies the favourite contacts (the app's contacts with inlist = 1) into the account's read-only
 * raw contacts (name, work number, the app's group and the stored avatar), replacing the earlier copy. Runs only while ContactSync is 1 (favourites sync).
 */
public class SyncAdapterImpl extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapterImpl";
    private final Context context;

    public SyncAdapterImpl(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        if (AppPreferences.getInstance().getInt(AppPreferences.PrefKey.ContactSync, -1) != 1) {
            return;
        }
        try {
            syncResult.stats.numDeletes += provider.delete(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(),
                    ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?",
                    new String[] {account.name, account.type});
            Cursor cursor = context.getContentResolver().query(ContactsProvider.rawContactsUri,
                    new String[] {"id", "fname", "lname", "pnumber"}, "inlist = ?", new String[] {"1"}, null);
            if (cursor == null) {
                return;
            }
            try {
                while (cursor.moveToNext()) {
                    SyncBatch batch = new SyncBatch();
                    RawContactBuilder builder = RawContactBuilder.create(context, cursor.getString(0), account.name, batch)
                            .addName(cursor.getString(1), cursor.getString(2))
                            .addPhone(cursor.getString(3), ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                            .addToGroup(0, account.name);
                    byte[] photo = storedAvatar(cursor.getString(0));
                    if (photo != null) {
                        builder.addPhoto(photo);
                    }
                    batch.apply(context.getContentResolver());
                    syncResult.stats.numInserts++;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            syncResult.stats.numIoExceptions++;
            Logger2.error(TAG, "contact sync failed: {}", e.toString());
        }
    }

    /** The contact's avatar as the app stored it, or null when it has none yet. */
    private byte[] storedAvatar(String contactId) {
        Cursor image = context.getContentResolver().query(Uri.withAppendedPath(ContactsProvider.imageUri, contactId),
                new String[] {"data"}, null, null, null);
        if (image == null) {
            return null;
        }
        try {
            return image.moveToFirst() ? image.getBlob(0) : null;
        } finally {
            image.close();
        }
    }
}
