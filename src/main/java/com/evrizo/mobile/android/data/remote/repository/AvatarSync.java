package com.evrizo.mobile.android.data.remote.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evrizo.mobile.android.VcardSyncManager;
import com.evrizo.mobile.android.providers.ContactsProvider;

/**
 * Asks for avatars to be loaded again: marks the contacts' images UPDATING, so the next image
 * query of each starts ContactAvatarManager, and tells the image observers.
 */
public class AvatarSync {
    /** An avatar older than this is loaded again without force (48 hours). */
    private static final long MAX_AGE = 48 * 3600000L;
    private static AvatarSync instance;
    private final Context context;

    private AvatarSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AvatarSync getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarSync(context);
        }
        return instance;
    }

    /**
     * One contact, or all of them (and the user's own avatar, which comes with the own vCard) when
     * contactId is null. Without force only avatars older than 48 hours are marked.
     */
    public void sync(String contactId, boolean force) {
        Cursor cursor = contactId == null
                ? context.getContentResolver().query(ContactsProvider.rawContactsUri, new String[] {"id", "imgSync"}, null, null, null)
                : context.getContentResolver().query(ContactsProvider.rawContactsUri, new String[] {"id", "imgSync"}, "id = ?",
                        new String[] {contactId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (force || cursor.getLong(1) + MAX_AGE <= System.currentTimeMillis()) {
                        ContentValues values = new ContentValues();
                        values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                        context.getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, cursor.getString(0)),
                                values, null, null);
                        context.getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.imageUri, cursor.getString(0)), null);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (contactId == null) {
            VcardSyncManager.getInstance().markAllUpdating();
        }
    }
}
