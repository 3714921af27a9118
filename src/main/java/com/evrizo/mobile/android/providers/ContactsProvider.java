/*
 * Serves contacts, contact images, vCard detail rows, personal presence, instant-message sessions
 * and messages, and communication history through the platform content provider interface, backed
 * by a single SQLite database. Each public entry point (query, insert, update, delete, getType,
 * openFile) matches the URI against one static UriMatcher and switches on the numeric match code
 * to choose a table, a view or a helper; the IM helpers match the URI again themselves. Several
 * read paths first check a sync column and, when it holds UPDATING, ask a manager singleton to
 * refresh that record before the cursor is built. onCreate must run before any other call, because
 * it opens the writable database that every method uses. Many returned cursors register a
 * notification URI, so observers reload when a change is notified there.
 */
package com.evrizo.mobile.android.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.ContactAvatarManager;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.VcardSyncManager;
import com.evrizo.mobile.android.database.ContactsDatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProvider extends ContentProvider {

	/**
	 * Sync state values stored in the sync columns of the contacts and personal presence tables.
	 */
	public enum SyncState {
		/**
		 * These are compared by name() against text columns such as imgSync, vcardSync and data1.
		 * The same columns are also overwritten with System.currentTimeMillis() elsewhere in this
		 * class, so any stored value other than the exact string "UPDATING" means no refresh is
		 * triggered.
		 */
		UPDATING, POSTING, DELETING
	}

	public final static Uri historyUri              = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/history");
	public final static Uri missedCallsUri          = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/missed_calls");
	public final static Uri voicemailsUri           = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/voicemails");
	public final static Uri inboxUri 				= Uri.parse("content://com.evrizo.mobile.android.destiny.contact/inbox");
	public final static Uri inboxNoVoicemailUri     = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/inbox_no_voicemail");
	public final static Uri historyRawUri 			= Uri.parse("content://com.evrizo.mobile.android.destiny.contact/history_raw");
	public final static Uri contactsUri             = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/contacts");
	public final static Uri deleteUri               = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/delete");
	public final static Uri vcardUri                = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/vcard");
	public final static Uri imageUri                = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/image");
	public final static Uri personalPresenceUri     = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/personal_presence");
	/**
	 * The trailing underscore is part of the path and maps to match code 13, which reads pers_pres
	 * like code 9 but sets no notification URI on the cursor.
	 */
	public final static Uri personalPresenceTableUri= Uri.parse("content://com.evrizo.mobile.android.destiny.contact/personal_presence_");
	public final static Uri personalDetailsUri      = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/personal_details");
	public final static Uri personalDetailsNoFieldsUri = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/personal_details_no_fields");
	public final static Uri rawContactsUri          = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/raw_contacts");
	public final static Uri rawDataUri              = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/raw_data");
	public final static Uri imSessionsUri           = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/imsessions");
	public final static Uri imMessagesUri           = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/immessages");
	public final static Uri unreadUri               = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/unread");

	/**
	 * Built once for the class and shared by every instance; an unregistered URI matches as
	 * UriMatcher.NO_MATCH (-1), which each switch below treats as its fall-through case.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Opened in onCreate and used directly by every query, insert, update and delete in this
	 * class.
	 */
	private SQLiteDatabase database;
	private ContactsDatabaseHelper dbHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The "*" matches exactly one segment, so for image/<id> path segment index 1 is the
		// contact id that queryImage, openFile, insert, update and delete read with
		// getPathSegments().get(1).
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "image/*", 6);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "contacts", 2);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "contacts/*", 1);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "vcard/*", 3);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "raw_contacts", 7);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "raw_data", 8);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "personal_presence", 9);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "personal_presence_", 13);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "personal_details", 10);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact","personal_details_no_fields",24);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "delete",12);
		// Both forms map to code 4. querySearchSuggest takes the last path segment as the search
		// term, so for the bare form the term becomes "search_suggest_query" itself, and the
		// pattern is "search_suggest_query%".
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "search_suggest_query/*", 4);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "search_suggest_query", 4);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "imsessions", 14); //sessions table
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "imsessions/*", 16); //sessions of one contact
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "immessages", 15); //messages table
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "immessages/*", 17);
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "unread", 18); //immessages, imsessions
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "history", 19); //for communication history table
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "missed_calls", 20); //missed calls view
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "voicemails", 21); //voicemail view
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "inbox", 25); //inbox view
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "history_raw", 22); 
		// Code 23 is recognised but query returns null for it, and insert, update, delete and
		// getType have no case for it.
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "directories", 23); 
		uriMatcher.addURI("com.evrizo.mobile.android.destiny.contact", "inbox_no_voicemail", 26); 
	}

	/**
	 * Columns read from the newest message of a session when deciding whether a new message is
	 * merged into it; they are read by name, so their order here does not matter.
	 */
	private final static String[] imMessageColumns = new String[] {"session", "cid", "mType", "time", "mData", "mId"};

	/**
	 * Prefix search over contacts that ignores the caller's projection, selection and
	 * selectionArgs. Example: contacts/Ann gives the pattern "ann%", matched against lastMatch,
	 * fname, lname, or data1 of any joined data row whose type is in the listed set. Because of
	 * the LEFT JOIN a contact can appear once per data row; setDistinct collapses those copies,
	 * since only contact columns are projected.
	 */
	private Cursor queryContactSearch(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("contacts");
		// SQLite's LIKE ignores case for ASCII letters by default. Any "%" or "_" in the segment
		// is still treated as a wildcard.
		String query = uri.getLastPathSegment().toLowerCase() + "%";
		queryBuilder.setTables("contacts LEFT JOIN data ON contacts.id = data.cid");
		queryBuilder.setDistinct(true);
		// One copy per "?" in the selection below, bound in order.
		String[] searchtokens = new String[] { query, query, query, query };
		// _id and type are qualified and aliased because the joined data table has a type column
		// of its own, which the selection refers to as data.type.
		String[] projectioncolumns = new String[] {"contacts._id AS _id", "id", "fname", "lname", 
				"company", "pnumber", "incall", "contacts.type AS type", 
				"inlist", "act_id", "act_exp", "note", "avail", "idle", "caps", 
				"imgver", "vcaver", "role", "vcardSync", "imgSync", "collaboration"};
		Cursor result = queryBuilder.query(database, projectioncolumns, "(lastMatch LIKE ? ) OR (fname LIKE ? ) OR ( lname LIKE ? ) OR ( data.type IN (8,9,10,11,12,13,100,3) AND data1 LIKE ? )", searchtokens, null, null, sortOrder);
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	/**
	 * Calls refreshContacts("") on every query before reading. The caller's selection is replaced
	 * by "inlist = 1", and an empty or null sort order falls back to fname.
	 */
	private Cursor queryInListContacts(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		ContactsManager.getInstance().refreshContacts("");

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("contacts");		

		if (sortOrder == null || sortOrder.isEmpty()) {
			sortOrder = "fname";
		}
		
		Cursor result = queryBuilder.query(database, projection, "inlist = 1", selectionArgs, null, null, sortOrder);
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	/**
	 * The contact id comes from path segment 1. If that contact's imgSync is UPDATING, an avatar
	 * load is requested before the images row for the same cid is returned, so the returned cursor
	 * reflects whatever the images table holds at this moment.
	 */
	private Cursor queryImage(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		Cursor cursor = database.query("contacts", new String[] {"imgSync", "imgver"}, "id = ?", new String[] {uri.getPathSegments().get(1)}, null, null, null);
		try{
			if(cursor!= null && cursor.getCount() > 0){
				cursor.moveToFirst();
				if(SyncState.UPDATING.name().equals(cursor.getString(cursor.getColumnIndex("imgSync")))){

					String fileName = uri.getLastPathSegment().toLowerCase();
					// A SQL NULL and the literal text "null" are both passed on as a null version;
					// for example imgver "null" calls loadAvatar(fileName, null).
					String iconVersion = (!cursor.isNull(cursor.getColumnIndex("imgver")) && 
							!"null".equals(cursor.getString(cursor.getColumnIndex("imgver"))) &&
							cursor.getString(cursor.getColumnIndex("imgver")) != null)?
									cursor.getString(cursor.getColumnIndex("imgver")) : null;
									ContactAvatarManager.getInstance().loadAvatar(fileName, iconVersion);
				}
			}
		}finally{
			// The sync-check cursor is closed before the images query, so only one cursor leaves
			// this method.
			if(cursor != null) cursor.close();
		}
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("images");
		queryBuilder.appendWhere("cid = ");
		// The segment is written as a quoted SQL string literal with embedded quotes escaped, so
		// it is compared as a single value. It is combined with any caller selection by AND.
		queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	/**
	 * Requests a presence update, then checks the pers_pres row of type 999. If its data1 holds
	 * UPDATING, a vCard sync starts for the user's own address, and data1 is overwritten with the
	 * current time, so later queries do not start another sync until data1 is set to UPDATING
	 * again.
	 */
	private Cursor queryPersonalDetails(Uri uri, String[] projection,String selection, String[] selectionArgs, String sortOrder) {

		PersonalPresenceManager.getInstance().requestPresenceUpdate(true, false);
		Cursor cursor = database.query("pers_pres", null, "type = ?", new String[] {Integer.toString(999)}, null, null, null);
		try{
			if(cursor!= null && cursor.getCount() > 0){
				cursor.moveToFirst();
				if(SyncState.UPDATING.name().equals(cursor.getString(cursor.getColumnIndex("data1")))){
					VcardSyncManager.getInstance().startSync(AppPreferences.getInstance().getUserAddress());

					ContentValues values = new ContentValues();
					values.put("data1", System.currentTimeMillis());
					database.update("pers_pres", values, "type = ?", new String[] {"999"});
				}
			}
		}finally{
			if(cursor != null) cursor.close();
		}

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("view_personal_details");

		Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		// Observes vcardUri rather than the requested URI, so this cursor reloads when a change is
		// notified on vcardUri.
		result.setNotificationUri(EvrizoApplication.getInstance().getContentResolver(), vcardUri);
		return result;
	}

	/**
	 * Runs the same sync check and data1 timestamp update as queryPersonalDetails, but reads
	 * view_personal_details_no_fields; the cursor likewise observes vcardUri.
	 */
	private Cursor queryPersonalDetailsNoFields(Uri uri, String[] projection,String selection, String[] selectionArgs, String sortOrder) {

		PersonalPresenceManager.getInstance().requestPresenceUpdate(true, false);

		Cursor cursor = database.query("pers_pres", null, "type = ?", new String[] {Integer.toString(999)}, null, null, null);
		try{
			if(cursor!= null && cursor.getCount() > 0){
				cursor.moveToFirst();
				if(SyncState.UPDATING.name().equals(cursor.getString(cursor.getColumnIndex("data1")))){
					VcardSyncManager.getInstance().startSync(AppPreferences.getInstance().getUserAddress());

					ContentValues values = new ContentValues();
					values.put("data1", System.currentTimeMillis());
					database.update("pers_pres", values, "type = ?", new String[] {"999"});
				}
			}
		}finally{
			if(cursor != null) cursor.close();
		}

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("view_personal_details_no_fields");

		Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		result.setNotificationUri(EvrizoApplication.getInstance().getContentResolver(), vcardUri);
		return result;
	}

	/**
	 * Passes the caller's projection, selection and sort straight to pers_pres and observes the
	 * request URI.
	 */
	private Cursor queryPersonalPresence(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("pers_pres");
		Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	/**
	 * Builds rows in the layout the platform search suggestion UI expects. The data join only
	 * widens the candidate rows; DISTINCT reduces them to one per name, number and id.
	 */
	private Cursor querySearchSuggest(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// note: projection and selection are hard-coded so that they fit the search suggest cursor layout
		final String query = uri.getLastPathSegment().toLowerCase() + "%";
		final String[] searchSuggestProjection = new String[] {
				"fname || ' ' || lname AS " + SearchManager.SUGGEST_COLUMN_TEXT_1,
				"pnumber AS " + SearchManager.SUGGEST_COLUMN_TEXT_2,
				"id"
		};		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("contacts LEFT JOIN data ON contacts.id = data.cid");
		queryBuilder.setDistinct(true);
		final String[] searchSuggestSelectionArgs = new String[] { query, query };
		final String searchSuggestSelection = "((fname LIKE ? ) OR ( lname LIKE ? ))";
		Cursor queryCursor = queryBuilder.query(database, searchSuggestProjection, searchSuggestSelection, searchSuggestSelectionArgs, null, null, sortOrder);
		queryCursor.setNotificationUri(getContext().getContentResolver(), uri);
		// convert cursor to new layout
		final MatrixCursor cursor = new MatrixCursor(new String[] {
				BaseColumns._ID,
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2,
				SearchManager.SUGGEST_COLUMN_ICON_1
		});
		// Suggestion _id values are row positions starting at 0 on each query, not contact ids;
		// the contact id only reaches the icon URI.
		int id = 0;
		try {
			while (queryCursor.moveToNext()) {
				final int array_index = queryCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
				final int number_index = queryCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2);
				final int temp_index = queryCursor.getColumnIndex("id");
				final String name = queryCursor.getString(array_index);
				final String number = queryCursor.getString(number_index);
				final Uri icon = Uri.withAppendedPath(imageUri, queryCursor.getString(temp_index));
				Object[] new_row = new Object[] {
						id++,
						name,
						number,
						icon
				};			
				cursor.addRow(new_row);
			}
		} finally {
			// MatrixCursor holds its own copy of each row's values, so the source cursor can be
			// closed before the result is returned.
			queryCursor.close();
		}
		return cursor;
	}

	/**
	 * The contact id comes from path segment 1. If vcardSync is UPDATING, a vCard sync starts for
	 * the lowercased last segment; then that contact's detail rows are read from
	 * view_contact_details.
	 */
	private Cursor queryVcard(Uri uri, String[] projection,String selection, String[] selectionArgs, String sortOrder) {

		Cursor cursor = database.query("contacts", new String[] {"vcardSync", "vcaver"}, "id = ?", new String[] {uri.getPathSegments().get(1)}, null, null, null);
		try{
			if(cursor!= null && cursor.getCount() > 0){
				cursor.moveToFirst();
				if(SyncState.UPDATING.name().equals(cursor.getString(cursor.getColumnIndex("vcardSync")))){
					VcardSyncManager.getInstance().startSync(uri.getLastPathSegment().toLowerCase());
				}
			}
		}finally{
			if(cursor != null) cursor.close();
		}

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("view_contact_details");
		queryBuilder.appendWhere("cid = ");
		queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		// This fragment follows the escaped cid literal, so the final filter is cid = '<id>' AND
		// type IN (...), combined by AND with any caller selection.
		queryBuilder.appendWhere(" AND type IN (1,2,3,6,7,8,9,10,11,12,13,14,15,100,101)");
		// The caller's sortOrder is ignored, and rows always come back ordered by type.
		Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, "type");
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	/**
	 * Only code 14 (imsessions) and code 15 (immessages) delete anything. The other codes that
	 * delete() routes here, 16 and 18, return 0.
	 */
	public int deleteIm(Uri uri, String where, String[] whereArgs){
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 14: //sessions
			count = database.delete("imsessions", where, whereArgs);
			break;
		case 15: //messages
			count = database.delete("immessages", where, whereArgs);
			break;
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int id = 0;
		switch (uriMatcher.match(uri)) {
		case 1: //contact
			ContentValues values = new ContentValues();
			values.put("contactSync", SyncState.DELETING.name());
			// Routed through update's code 1, which sets contactSync to DELETING on the contact
			// whose id is path segment 1; the empty selection passed here is not used there.
			this.update(uri, values, "", new String[] {});
			Cursor cursor = database.query("contacts", null, "id = ?", new String[] { uri.getLastPathSegment().toLowerCase() }, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					String type = cursor.getString(cursor.getColumnIndex("type"));
					// Only contacts whose type is PERSONAL are removed from the table. Other
					// contacts keep their row, marked DELETING, and ContactsManager is told of the
					// deletion in both cases.
					if ( type.equals("PERSONAL")){
						database.delete("contacts", "id = ?", new String[] { uri.getLastPathSegment().toLowerCase() });
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}			
			ContactsManager.getInstance().onContactDeleted(uri.getLastPathSegment().toLowerCase());	
			break;
		case 3: //data
			// Deletes every data row of the contact in path segment 1 and returns how many there
			// were.
			id = database.delete("data", "cid = ?", new String[] {uri.getPathSegments().get(1)});
			break;
		case 7:
			return database.delete("contacts", selection, selectionArgs);
		case 8:
			return database.delete("data", selection, selectionArgs);
		case 6:
			return database.delete("images", "cid = ?", new String[] {uri.getPathSegments().get(1)});
		case 9:
			id = database.delete("pers_pres", selection, selectionArgs);
			break;
		case 12:
			// Empties all seven tables, one statement at a time, regardless of any selection
			// passed in.
			database.execSQL("DELETE FROM contacts");
			database.execSQL("DELETE FROM data");
			database.execSQL("DELETE FROM images");
			database.execSQL("DELETE FROM pers_pres");
			database.execSQL("DELETE FROM immessages");
			database.execSQL("DELETE FROM imsessions");
			database.execSQL("DELETE FROM managers");
			break;
		case 14: case 15: case 16: case 18:  //messages
			return deleteIm(uri, selection, selectionArgs);
		// Each of these views is backed by comhistory, and the URI does not narrow the delete, so,
		// for example, missed_calls with a null selection deletes every history row.
		case 19: case 20: case 21: case 25: case 26:
			return database.delete("comhistory", selection, selectionArgs);
		case 22:
			return database.delete("comhistory", selection, selectionArgs);
		}
		return id;
	}

	@Override
	public String getType(Uri uri) {
		String type=null;
		switch(uriMatcher.match(uri)){
		case 2: 
		case 3: type="vnd.android.cursor.dir/vnd.evrizo.contacts"; break;
		case 1: type= "vnd.android.cursor.item/vnd.evrizo.contacts"; break;
		case 4: type = "vnd.android.cursor.dir/vnd.android.search.suggest"; break;
		case 14: type = "vnd.android.cursor.dir/vnd.evrizo.imsessions"; break; 
		case 15: type = "vnd.android.cursor.dir/vnd.evrizo.immessages"; break;
		case 19: type = "vnd.android.cursor.dir/vnd.evrizo.history"; break;
		case 20: type = "vnd.android.cursor.item/vnd.evrizo.history.missed_calls"; break;
		case 21: type = "vnd.android.cursor.dir/vnd.evrizo.history.voicemails"; break;
		case 22: type = "vnd.android.cursor.dir/vnd.evrizo.history.history_raw"; break;
		case 25: type = "vnd.android.cursor.dir/vnd.evrizo.history.inbox"; break;
		case 26: type = "vnd.android.cursor.dir/vnd.evrizo.history.inbox_no_voicemail"; break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		long row = -1;
		switch (uriMatcher.match(uri)) {
		case 1: case 2:
			if ((row = database.insert("contacts", "null", initialValues)) > 0) {
				return ContentUris.withAppendedId(contactsUri, row);
			}
			break;
		case 3:
			if((row = database.insert("data", "null", initialValues)) > 0){
				return ContentUris.withAppendedId(vcardUri, row);
			}
			break;

		case 6:
			if((row = database.insert("images", "null", initialValues)) > 0){
				//mark the image change in the contact table
				ContentValues syncUpd = new ContentValues();
				// Replaces any UPDATING marker in imgSync with a timestamp, so queryImage will not
				// request an avatar load for this contact until the marker is set again.
				syncUpd.put("imgSync", System.currentTimeMillis());	
				database.update("contacts", syncUpd, "id = ?", new String[] {uri.getPathSegments().get(1)});
				// The returned URI carries the new images row id appended to contactsUri.
				return ContentUris.withAppendedId(contactsUri, row);
			}
			break;
		case 9:
			if((row = database.insert("pers_pres", "null", initialValues)) > 0){
				return ContentUris.withAppendedId(personalPresenceUri, row);
			}
			break;
		case 14: case 15: case 16: //messages
			return insertIm(uri, initialValues);
		case 18: //unread messages
			return insertIm(uri, initialValues);
		case 19: case 20: case 21: case 25: case 26:
			ContentValues values;
			if (initialValues != null) {
				// A null argument is allowed and yields an empty ContentValues. Observers of
				// historyUri are notified even when the insert returns -1.
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}		
			row = database.insert("comhistory", "null", values);
			EvrizoApplication.getInstance().getContentResolver().notifyChange(historyUri, null);
			if (row > 0) {
				return ContentUris.withAppendedId(historyUri, row);
			} else {
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new ContactsDatabaseHelper(getContext());
		database = dbHelper.getWritableDatabase();
		if (database != null)
			return true;
		else
			return false;
	}

	@Override
	public ParcelFileDescriptor openFile (Uri uri, String mode) {

		byte[] data;
		// Goes through queryImage, so opening a file can also trigger an avatar load when imgSync
		// is UPDATING.
		Cursor c = queryImage(uri, null, null, null, null);
		if(c != null && c.getCount()>0){
			try{
				c.moveToFirst();
				data = c.getBlob(c.getColumnIndex("data"));
			}finally{
				c.close();
			}
		} else {
			if (c != null) c.close();
			Bitmap defaultImage = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.ic_voip_avatar_large_b)).getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The default avatar is re-encoded as JPEG at quality 100 on each call that finds no
			// stored image.
			defaultImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			data = stream.toByteArray();

		}

		try{
			// MODE_PRIVATE replaces any earlier file with the same name, so the file always holds
			// the bytes chosen by this call.
			FileOutputStream output = getContext().openFileOutput(uri.getPathSegments().get(1) + ".jpg", Context.MODE_PRIVATE);
			output.write(data);
			output.flush();
			output.close();

			String baseDir = getContext().getFilesDir().getAbsolutePath() +"/";
			final String fileName = uri.getPathSegments().get(1) + ".jpg";

			File [] imageFile = new File(baseDir).listFiles(  
					new FileFilter() {  
						@Override  
						public boolean accept(File file) {  
							if (file.getName().startsWith(fileName)){  
								return true;  
							}   
							return false;  
						}  
					}  
					);  
			// Opened read-only whatever mode the caller requested.
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(imageFile[0], ParcelFileDescriptor.MODE_READ_ONLY);

			return pfd ;
		}catch(IOException e){
			c.close();
			return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int uriType =  uriMatcher.match(uri); 
		switch (uriType) {
		case 1:
			return queryContactSearch(uri, projection, selection, selectionArgs, sortOrder);
		case 2:
			return queryInListContacts(uri, projection, selection, selectionArgs, sortOrder);
		case 3:	
			return queryVcard(uri, projection, selection, selectionArgs, sortOrder);
		case 4:
			return querySearchSuggest(uri, projection, selection, selectionArgs, sortOrder);
		case 6:
			return queryImage(uri, projection, selection, selectionArgs, sortOrder);
		case 7: {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("contacts");
			Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			return result;
		}
		case 9: return queryPersonalPresence(uri, projection, selection, selectionArgs, sortOrder);
		case 10: return queryPersonalDetails(uri, projection, selection, selectionArgs, sortOrder);
		case 24: return queryPersonalDetailsNoFields(uri, projection, selection, selectionArgs, sortOrder);
		case 13:{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("pers_pres");
			Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			return result;
		}
		case 14: case 15: case 16: //messages
			return queryIm(uri, projection, selection, selectionArgs, sortOrder);
		case 18: //unread messages
			return queryIm(uri, projection, selection, selectionArgs, sortOrder);
		case 19:{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("view_log_with_presence_and_number_type");
			Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			// History cursors observe CommunicationHistoryProvider.CONTENT_URI, so they reload on
			// changes notified there, not on historyUri.
			result.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.CONTENT_URI);
			return result;
		}
		case 20:{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("view_missed_calls");
			Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			result.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.CONTENT_URI);
			return result;		
		}
		case 21:{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("view_voicemail");
			Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			result.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.CONTENT_URI);
			return result;		
		}
		case 22:{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("comhistory");
			Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			result.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.CONTENT_URI);
			return result;		
		}
		case 23: 
			return null;
		case 25:{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("view_inbox");
			Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			result.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.CONTENT_URI);
			return result;		
		}
		case 26:{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("view_inbox_no_voicemail");
			Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			result.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.CONTENT_URI);
			return result;		
		}
		default: {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("data");
			Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			return result;
		}
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int id = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			id = database.update("contacts", values, "id = ?", new String[] { uri.getPathSegments().get(1) });
			break;			
		case 2:
			id = database.update("contacts", values, selection, selectionArgs);
			break;			
		case 3:
			id = database.update("data", values, "cid = ?", new String[] { uri.getPathSegments().get(1) });
			break;
		case 6: {
			// update image data in db
			id = database.update("images", values, "cid = ?", new String[] { uri.getPathSegments().get(1) });

			// mark the image change in the contact table
			ContentValues syncUpd = new ContentValues();
			syncUpd.put("imgSync", System.currentTimeMillis());	
			database.update("contacts", syncUpd, "id = ?", new String[] {uri.getPathSegments().get(1)});
			break;
		}
		case 9:
			id = database.update("pers_pres", values, selection, selectionArgs);
			break;
		case 14: case 15: case 16: //messages
			return updateIm(uri, values, selection, selectionArgs);
		case 18: //unread messages
			return updateIm(uri, values, selection, selectionArgs);
		case 19: case 20: case 21: case 25: case 26:
			// Every history view URI updates the whole comhistory table using only the caller's
			// selection.
			id = database.update("comhistory", values, selection, selectionArgs);
		}	
		return id;
	}


	/**
	 * Code 14 inserts a session and returns its row URI. Code 15 delegates to insertImMessage, and
	 * every other code returns null.
	 */
	public Uri insertIm(Uri uri, ContentValues mValues) {
		int imType = uriMatcher.match(uri);
		long rowId = 0;
		switch (imType) {
		case 14:
			rowId = database.insert("imsessions", "", mValues);
			if (rowId > 0) {
				Uri rowUri = ContentUris.withAppendedId(imSessionsUri, rowId);
				return rowUri;
			}
			break;
		case 15:
			return insertImMessage(uri, mValues);
		}
		return null;
	}

	/**
	 * Code 16 replaces the caller's selection with cid = <last segment>. Code 18 runs a fixed
	 * query that ignores every argument and sets no notification URI.
	 */
	public Cursor queryIm(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 14: //sessions table
			queryBuilder.setTables("imsessions");
			break;
		case 15: //messages table
			queryBuilder.setTables("immessages");
			break;
		case 16: //sessions of one contact
			queryBuilder.setTables("imsessions");
			selectionArgs = new String[] { uri.getLastPathSegment() };
			selection = "cid = ? ";
			break;
		case 18: //unread messages
			return database.rawQuery("SELECT dispName FROM imsessions WHERE localCpt IN ( SELECT session FROM immessages WHERE isRead = 1 ) AND active = 1", null);
		}
		Cursor result = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	private Uri insertImMessage(Uri uri, ContentValues values) {
		// " LIMIT 1" is appended to the order string, so at most the newest message of the session
		// is returned.
		Cursor rows = database.query("immessages", imMessageColumns, "session = ? ", new String[] {values.getAsString("session")}, null, null, "time DESC" + " LIMIT 1" );
		try {
			// When the session has a previous message, values must carry mType, cid and time,
			// because they are compared against that message.
			if (rows.getCount() == 1) {
				rows.moveToFirst();
				// Merges only when the type and sender (cid) match the newest message and the new
				// time is greater than that message's time; anything else becomes a new row.
				if (values.getAsString("mType").equals(rows.getString(rows.getColumnIndex("mType"))) && 
						values.getAsString("cid").equals(rows.getString(rows.getColumnIndex("cid"))) && 
						values.getAsLong("time") > rows.getLong(rows.getColumnIndex("time"))) {
					//merge into the latest message
					values.put("mData", rows.getString(rows.getColumnIndex("mData")) + "\n" + values.getAsString("mData"));
					values.put("mId", rows.getString(rows.getColumnIndex("mId")) + "," + values.getAsString("mId"));

					// Example: newest row {mType t, cid a, time 100, mData "hi", mId "1"} and new
					// {t, a, 105, "there", "2"} update the row found by time 100 to mData
					// "hi\nthere", mId "1,2" and time 105. This path returns the uri passed in,
					// not a row URI.
					database.update("immessages", values, "session = ? AND time = ?", new String[] {values.getAsString("session"), rows.getString(rows.getColumnIndex("time"))});
				} else {
					long rowId = database.insert("immessages", "", values);
					if (rowId > 0) {
						Uri rowUri = ContentUris.withAppendedId(imMessagesUri, rowId);
						return rowUri;
					}
				}
			} else {
				//insert message
				long rowId = database.insert("immessages", "", values);
				if (rowId > 0) {
					Uri rowUri = ContentUris.withAppendedId(imMessagesUri, rowId);
					return rowUri;
				}
			}
		} finally {
			rows.close();
		}
		// Reached after a merge or a failed insert, so callers cannot tell those two cases apart
		// from the result.
		return uri;
	}

	/**
	 * Only code 14 (imsessions) and code 15 (immessages) update anything; codes 16 and 18 return
	 * 0.
	 */
	public int updateIm(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int uriType = uriMatcher.match(uri);
		int countUpdte = 0;
		switch (uriType) {
		case 14: //sessions table
			countUpdte=database.update("imsessions", values, where, whereArgs);
			break;
		case 15: //messages table
			countUpdte= database.update("immessages", values, where, whereArgs);
			break;
		}
		return countUpdte;
	}
}
