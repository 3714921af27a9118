/*
 * Handles each fetched contact payload by writing it to local storage. A non-empty display name on
 * the user's own entry goes to app preferences, the vCard JSON goes to the vCard parser with a
 * VcardBatchCallback, and an avatar is stored as a scaled thumbnail plus the full image.
 * Completion tells the owning VcardSyncManager the sync finished. An error stamps the contact's
 * vcardSync with the current time and reports failure.
 */
package com.evrizo.mobile.android;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrizo.mobile.android.contacts.json.VcardJsonSender;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactPayload;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import java.io.ByteArrayOutputStream;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class ContactFetchObserver implements Observer<ContactPayload> {
	final VcardSyncManager manager;
	/**
	 * Id in the %20-escaped form that VcardSyncManager.startSync passes in, appended to content
	 * URIs as is.
	 */
	final String contactId;

	ContactFetchObserver(VcardSyncManager manager, String contactId) {
		this.manager = manager;
		this.contactId = contactId;
	}

	@Override public void onSubscribe(Disposable disposable) {

	}

	@Override public void onComplete() {
		manager.finishSync(contactId);
	}

	@Override
	public void onNext(ContactPayload contactPayload) {
		// The id is decoded before comparing with the user address because startSync escaped its
		// spaces as %20.
		String displayName = contactPayload.profile.getDisplayName();
		// Only the user's own vCard names the user.
		if (!TextUtils.isEmpty(displayName) && Uri.decode(contactId).equals(AppPreferences.getInstance().getUserAddress())) {
			AppPreferences.getInstance().setString(AppPreferences.PrefKey.UserDisplayName, displayName);
			AppPreferences.getInstance().flush();
		}
		// Parsing reports through VcardBatchCallback, which applies the resulting operations or
		// broadcasts failure.
		VcardJsonSender.getInstance().parse(new Gson().fromJson(contactPayload.vcard, VcardDTO.class), contactId, new VcardBatchCallback(this));

		final Bitmap avatar = contactPayload.avatar;
		if (avatar != null) {
			final ContentValues vals = new ContentValues();
			vals.put("cid", contactId);
			try {
				final Bitmap thumb = Bitmap.createScaledBitmap(avatar,
					EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail),
					EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail_height), false);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				vals.put("thumb", byteArray);
				ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
				avatar.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
				byteArray = stream2.toByteArray();
				vals.put("data", byteArray);
				vals.put("type", "avatar");
			} catch (Exception ignore) {
			}
			// Update runs first and insert only when no row matched, so the contact keeps a single
			// image row; if scaling or compressing threw, the row is still written with whatever
			// values were put before the throw.
			if (EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.imageUri, contactId), vals, null,
				null) <= 0) {
				EvrizoApplication.getInstance().getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.imageUri, contactId), vals);
			}
			EvrizoApplication.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.imageUri, contactId), null);
		}
	}

	@Override
	public void onError(Throwable e) {
		final ContentValues vals = new ContentValues();
		// The failure time is stored in vcardSync, which recoverStaleEntries later compares
		// against its two-day window.
		vals.put("vcardSync", System.currentTimeMillis());
		EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), vals, null, null);
		manager.broadcastSyncFailed(contactId);
	}
}
