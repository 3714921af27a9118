/*
 * Runs one vCard and avatar sync per contact and announces each stage with a VCARD_SYNC_STATE
 * broadcast: state 256 at start, 257 on completion and 258 on failure, each carrying the id when
 * it is non-empty. startSync records the id as in flight and subscribes a ContactFetchObserver to
 * AvatarLoader2 on the io scheduler. That observer and its batch callback call finishSync or
 * broadcastSyncFailed, which remove the id again. Creating the single instance first marks stale
 * entries as UPDATING.
 */
package com.evrizo.mobile.android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.data.avatar.loader.AvatarLoader2;

import java.util.HashSet;

import io.reactivex.schedulers.Schedulers;

public class VcardSyncManager {

	/**
	 * Escaped ids of syncs in flight; startSync ignores any id found here until finishSync or
	 * broadcastSyncFailed removes it.
	 */
	private HashSet<String> pendingIds = new HashSet<String>();

	private void broadcastSyncStart(String contactId) {
		final Intent in = new Intent("VCARD_SYNC_STATE");
		in.putExtra("state", 256);
		if (!TextUtils.isEmpty(contactId)) {
			in.putExtra("contactId", contactId);
		}
		EvrizoApplication.getInstance().sendBroadcast(in);
	}

	/**
	 * Called from ContactFetchObserver.onComplete; removing the id lets a later startSync for the
	 * same contact run again.
	 */
	final void finishSync(String contactId) {
		final Intent in = new Intent("VCARD_SYNC_STATE");
		in.putExtra("state", 257);
		if (!TextUtils.isEmpty(contactId)) {
			in.putExtra("contactId", contactId);
		}
		EvrizoApplication.getInstance().sendBroadcast(in);
		this.pendingIds.remove(contactId);
	}

	private static VcardSyncManager instance = null;

	/**
	 * The instance is created lazily on the first call, which is when recoverStaleEntries runs.
	 */
	public static VcardSyncManager getInstance() {
		if (instance == null) {
			instance = new VcardSyncManager();
		}
		return instance;
	}

	private VcardSyncManager() {
		recoverStaleEntries();
	}

	@SuppressWarnings("ConstantConditions")
	public void startSync(String contactId) {
		// Spaces are escaped because the id is later appended to content URIs; finishSync and
		// broadcastSyncFailed receive this escaped form, so removal matches what was added. The
		// check uses the same form, so a repeated call for a contact with a sync in flight returns.
		contactId = contactId.replace(" ", "%20");
		if (pendingIds.contains(contactId)) {
			return;
		}
		pendingIds.add(contactId);
		final String contactIdFinal = contactId;
		broadcastSyncStart(contactIdFinal);
		/**
		 * Both the vcard and the avatar will be downloaded from the server.
		 */
		AvatarLoader2.load(EvrizoApplication.getInstance(), contactIdFinal, true).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ContactFetchObserver(this, contactIdFinal));
	}

	/**
	 * Called on fetch errors, batch apply failures and vCard JSON errors; like finishSync, it
	 * frees the id for a new startSync.
	 */
	void broadcastSyncFailed(String contactId) {
		final Intent in = new Intent("VCARD_SYNC_STATE");
		in.putExtra("state", 258);
		if (!TextUtils.isEmpty(contactId)) {
			in.putExtra("contactId", contactId);
		}
		EvrizoApplication.getInstance().sendBroadcast(in);
		this.pendingIds.remove(contactId);
	}

	/**
	 * Marks contacts whose vCard was last synced more than two days ago as UPDATING,
	 * and does the same for the personal presence entry of type 999.
	 */
	@SuppressLint("Recycle")
	private void recoverStaleEntries() {
		final String[] projection = new String[] { "id", "vcaver", "vcardSync" };
		// Only rows whose vcardSync is not already the UPDATING name are read, so rows marked on
		// an earlier run are skipped.
		final Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.rawContactsUri,
			projection, "vcardSync != ?", new String[] { ContactsProvider.SyncState.UPDATING.name() }, null);
		if (cursor != null) {
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					try {
						final long lastSync = cursor.getLong(cursor.getColumnIndex("vcardSync"));
						// 172800000 ms is 48 hours; for example, a row synced at 1000 becomes
						// stale once the clock reaches 172801000.
						if (lastSync + 172800000L <= System.currentTimeMillis()) {
							final ContentValues vals = new ContentValues();
							vals.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
							EvrizoApplication.getInstance().getContentResolver().update(
								Uri.withAppendedPath(ContactsProvider.contactsUri, cursor.getString(cursor.getColumnIndex("id"))), vals, null,
								null);
						}
					} catch (NumberFormatException e) {
						// A vcardSync value that fails with NumberFormatException is treated as
						// stale and marked the same way.
						final ContentValues vals = new ContentValues();
						vals.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
						EvrizoApplication.getInstance().getContentResolver().update(
							Uri.withAppendedPath(ContactsProvider.contactsUri, cursor.getString(cursor.getColumnIndex("id"))), vals, null,
							null);
					}
				}
			} finally {
				cursor.close();
			}
		}

		Cursor cur = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalPresenceUri, null, "type = ?",
			new String[] { "999" }, null);
		if (cur != null) {
			try {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					try {
						// The data1 column of the type 999 row holds its last sync time and is
						// checked against the same two-day window.
						final long lastSync = cur.getLong(cur.getColumnIndex("data1"));
						if (lastSync + 172800000L <= System.currentTimeMillis()) {
							markAllUpdating();
						}
					} catch (NumberFormatException e) {
						// An unreadable time skips the marking, and the finally block still closes
						// the cursor.
						return;
					}
				}
			} finally {
				cur.close();
			}
		}
	}

	/**
	 * Sets data1 to the UPDATING name only on personal presence rows of type 999.
	 */
	public void markAllUpdating() {
		try {
			ContentValues cv = new ContentValues();
			cv.put("data1", ContactsProvider.SyncState.UPDATING.name());
			EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.personalPresenceUri, cv, "type = ?",
				new String[] { "999" });
		} catch (NumberFormatException e) {
			return;
		}
	}

}
