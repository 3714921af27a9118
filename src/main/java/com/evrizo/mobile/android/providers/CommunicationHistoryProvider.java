package com.evrizo.mobile.android.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evrizo.mobile.android.database.ContactsDatabaseHelper;

import java.util.ArrayList;

/**
 * The communication history table (comhistory) under its own authority. Every change is announced
 * on CONTENT_URI, which the history views of ContactsProvider watch, and on
 * ContactsProvider.historyUri.
 */
public class CommunicationHistoryProvider extends ContentProvider {

    public static final String AUTHORITY = "com.evrizo.mobile.android.destiny.history";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/comhistory");

    /** The itemType values of history items. */
    public enum ItemType {
        VOICEMAIL, MISSED_CALL
    }

    private SQLiteDatabase database;
    /** While a batch runs, the single notification is sent at its end. */
    private boolean batching;

    @Override
    public boolean onCreate() {
        database = new ContactsDatabaseHelper(getContext()).getWritableDatabase();
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database.query("comhistory", projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.evrizo.comhistory";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row = database.insert("comhistory", null, values);
        notifyChange();
        return row > 0 ? ContentUris.withAppendedId(CONTENT_URI, row) : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.delete("comhistory", selection == null ? "1" : selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.update("comhistory", values, selection, selectionArgs);
        notifyChange();
        return count;
    }

    /**
     * Applies the operations in one transaction and notifies once.
     */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        batching = true;
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
            batching = false;
            notifyChange();
        }
    }

    private void notifyChange() {
        if (!batching) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(ContactsProvider.historyUri, null);
        }
    }
}
