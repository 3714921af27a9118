package com.evrizo.mobile.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrizo.mobile.android.providers.ContactsProvider;

/**
 * The app's local store, shared by ContactsProvider and CommunicationHistoryProvider.
 * <ul>
 * <li>contacts: one row per known user (id = user@domain), with name, presence and sync state.
 * imgSync/vcardSync/contactSync hold a SyncState name or the time of the last sync in ms.</li>
 * <li>data: vCard rows of a contact (cid = contact id). Types: 1 FN (data1), 2 N (data1 given,
 * data2 family), 3 ORG (data1 name, data2 unit), 7 EMAIL (data1 address, data2 type), 8 work,
 * 9 home, 10 cell, 11 fax, 13 other phone (data1 number, data2 type labels), 14 ADR (data1 street,
 * data2 locality, data3 postal code, data4 country, data5 region), 100 field (data1 value, data2
 * field id), 101 group (data1 name).</li>
 * <li>images: avatar of a contact (cid), full size in data, thumbnail in thumb, both JPEG.</li>
 * <li>pers_pres: the user's own presence. Type 4 note (data1), 5 activity (data1 id, data2 1 when
 * available, data3 expiration), 6 role (data1), 999 own vCard sync state (data1).</li>
 * <li>imsessions, immessages: event channel chats.</li>
 * <li>comhistory: the communication history, one row per server item (itemId).</li>
 * </ul>
 */
public class ContactsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "contacts.db";
    private static final int DATABASE_VERSION = 1;

    public ContactsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, fname TEXT, lname TEXT, "
                + "company TEXT, pnumber TEXT, incall INTEGER DEFAULT 0, type TEXT, inlist INTEGER DEFAULT 0, act_id TEXT, "
                + "act_exp TEXT, note TEXT, avail INTEGER, idle INTEGER, caps TEXT, imgver TEXT, vcaver TEXT, role TEXT, "
                + "vcardSync TEXT, imgSync TEXT, contactSync TEXT, collaboration INTEGER, lastMatch TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, type INTEGER, "
                + "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
        db.execSQL("CREATE INDEX data_cid ON data (cid)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, type TEXT, thumb BLOB, data BLOB)");
        db.execSQL("CREATE TABLE pers_pres (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                + "data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE TABLE imsessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, replyTo TEXT, dispName TEXT, "
                + "remoteCpt TEXT, localCpt TEXT, active INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE immessages (_id INTEGER PRIMARY KEY AUTOINCREMENT, session TEXT, cid TEXT, mType TEXT, "
                + "time INTEGER, mData TEXT, mId TEXT, isRead INTEGER)");
        db.execSQL("CREATE TABLE managers (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, manager TEXT)");
        db.execSQL("CREATE TABLE comhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, itemId INTEGER, itemType TEXT, "
                + "isSeen TEXT, hidden INTEGER DEFAULT 0, sync_state TEXT, startTime TEXT, contactId TEXT, displayName TEXT, "
                + "number TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT)");
        db.execSQL("CREATE INDEX comhistory_item ON comhistory (itemId)");

        db.execSQL("CREATE VIEW view_contact_details AS SELECT _id, cid, type, data1, data2, data3, data4, data5 FROM data");
        // The user's own vCard rows (cid = own address) together with the own presence rows (no cid).
        db.execSQL("CREATE VIEW view_personal_details AS "
                + "SELECT _id, cid, type, data1, data2, data3, data4, data5 FROM data "
                + "UNION ALL SELECT _id, NULL AS cid, type, data1, data2, data3, NULL AS data4, NULL AS data5 FROM pers_pres");
        db.execSQL("CREATE VIEW view_personal_details_no_fields AS "
                + "SELECT _id, cid, type, data1, data2, data3, data4, data5 FROM data WHERE type != 100 "
                + "UNION ALL SELECT _id, NULL AS cid, type, data1, data2, data3, NULL AS data4, NULL AS data5 FROM pers_pres");
        // History items with the presence of the remote contact and the data type of the number.
        db.execSQL("CREATE VIEW view_log_with_presence_and_number_type AS SELECT comhistory.*, "
                + "contacts.fname AS fname, contacts.lname AS lname, contacts.company AS company, "
                + "contacts.act_id AS act_id, contacts.act_exp AS act_exp, contacts.avail AS avail, contacts.idle AS idle, "
                + "contacts.note AS note, contacts.role AS role, contacts.caps AS caps, contacts.imgver AS imgver, "
                + "(SELECT data.type FROM data WHERE data.cid = comhistory.contactId AND data.data1 = comhistory.number "
                + "LIMIT 1) AS numberType "
                + "FROM comhistory LEFT JOIN contacts ON comhistory.contactId = contacts.id "
                + "WHERE IFNULL(comhistory.sync_state, '') != 'deleted'");
        db.execSQL("CREATE VIEW view_missed_calls AS SELECT * FROM view_log_with_presence_and_number_type "
                + "WHERE itemType = 'MISSED_CALL'");
        db.execSQL("CREATE VIEW view_voicemail AS SELECT * FROM view_log_with_presence_and_number_type "
                + "WHERE itemType = 'VOICEMAIL'");
        // A voicemail stands for the missed call it hides.
        db.execSQL("CREATE VIEW view_inbox AS SELECT * FROM view_log_with_presence_and_number_type "
                + "WHERE itemType IN ('MISSED_CALL', 'VOICEMAIL') AND hidden IS NOT 1");
        db.execSQL("CREATE VIEW view_inbox_no_voicemail AS SELECT * FROM view_log_with_presence_and_number_type "
                + "WHERE itemType = 'MISSED_CALL'");

        // The own vCard is loaded on the first personal details query.
        ContentValues values = new ContentValues();
        values.put("type", 999);
        values.put("data1", ContactsProvider.SyncState.UPDATING.name());
        db.insert("pers_pres", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String view : new String[] {"view_contact_details", "view_personal_details", "view_personal_details_no_fields",
                "view_missed_calls", "view_voicemail", "view_inbox", "view_inbox_no_voicemail",
                "view_log_with_presence_and_number_type"}) {
            db.execSQL("DROP VIEW IF EXISTS " + view);
        }
        for (String table : new String[] {"contacts", "data", "images", "pers_pres", "imsessions", "immessages",
                "managers", "comhistory"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Drops the cached avatars and vCard rows; they are loaded again (the contacts are marked
     * UPDATING). Returns the number of rows removed.
     */
    public int purge() {
        SQLiteDatabase db = getWritableDatabase();
        int removed = db.delete("images", "1", null) + db.delete("data", "1", null);
        ContentValues values = new ContentValues();
        values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
        values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
        db.update("contacts", values, null, null);
        values = new ContentValues();
        values.put("data1", ContactsProvider.SyncState.UPDATING.name());
        db.update("pers_pres", values, "type = ?", new String[] {"999"});
        close();
        return removed;
    }
}
