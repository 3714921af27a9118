// Stand-in for the platform's contacts provider (ContactsContract.AUTHORITY), which Robolectric lacks: raw contacts, their data rows, groups, account settings and sync state in SQLite, and the contacts, phones and e-mails read over them.
package com.evrizo.platform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves content://com.android.contacts/{raw_contacts, data, groups, settings, syncstate} with
 * the ContactsContract column names, and reads contacts (one per raw contact that isn't deleted:
 * display_name from its structured name, has_phone_number, photo_id, lookup) and data/phones and
 * data/emails (those data rows with their contact_id and display_name). Deleting a raw contact
 * deletes its data rows; a sync state insert replaces the account's earlier one. The tests and
 * the start command register it for ContactsContract.AUTHORITY, as the platform has it.
 */
public class PlatformContactsProvider extends ContentProvider {
    private static final Map<String, String> TABLES = new HashMap<String, String>();

    static {
        TABLES.put("raw_contacts", "raw_contacts");
        TABLES.put("data", "data");
        TABLES.put("groups", "contact_groups");
        TABLES.put("settings", "settings");
        TABLES.put("syncstate", "sync_state");
        TABLES.put("contacts", "contacts");
        TABLES.put("data/phones", "phones");
        TABLES.put("data/emails", "emails");
    }

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = new SQLiteOpenHelper(getContext(), "platform_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                        + " sourceid TEXT, raw_contact_is_read_only INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
                for (int i = 1; i <= 14; i++) {
                    data.append(", data").append(i);
                }
                db.execSQL(data.append(", data15 BLOB)").toString());
                db.execSQL("CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts"
                        + " BEGIN DELETE FROM data WHERE raw_contact_id = OLD._id; END");
                db.execSQL("CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT, account_name TEXT,"
                        + " account_type TEXT, group_visible INTEGER DEFAULT 0, group_is_read_only INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, should_sync INTEGER DEFAULT 1,"
                        + " ungrouped_visible INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE sync_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, data BLOB,"
                        + " UNIQUE (account_name, account_type) ON CONFLICT REPLACE)");
                String ofRaw = " FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = ";
                db.execSQL("CREATE VIEW contacts AS SELECT _id, _id AS lookup,"
                        + " (SELECT COALESCE(data1, TRIM(IFNULL(data2, '') || ' ' || IFNULL(data3, '')))" + ofRaw + "'" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                        + " EXISTS (SELECT 1" + ofRaw + "'" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
                        + " (SELECT MIN(_id)" + ofRaw + "'" + Photo.CONTENT_ITEM_TYPE + "') AS photo_id FROM raw_contacts WHERE deleted = 0");
                for (String[] kind : new String[][] {{"phones", Phone.CONTENT_ITEM_TYPE}, {"emails", Email.CONTENT_ITEM_TYPE}}) {
                    db.execSQL("CREATE VIEW " + kind[0] + " AS SELECT data.*, contacts._id AS contact_id, display_name FROM data"
                            + " JOIN contacts ON contacts._id = raw_contact_id WHERE mimetype = '" + kind[1] + "'");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        String table = TABLES.get(path.size() > 1 ? path.get(0) + "/" + path.get(1) : "");
        table = table != null ? table : TABLES.get(path.isEmpty() ? "" : path.get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.insert(table(uri), null, values);
        return id < 0 ? null : uri.buildUpon().clearQuery().appendPath(String.valueOf(id)).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
