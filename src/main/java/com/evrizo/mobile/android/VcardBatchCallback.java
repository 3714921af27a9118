package com.evrizo.mobile.android;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.evrizo.mobile.android.contacts.json.BatchResultListener;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;

import org.json.JSONException;

class VcardBatchCallback implements BatchResultListener {
	final ContactFetchObserver observer;

	VcardBatchCallback(ContactFetchObserver observer) {
		this.observer = observer;
	}

	@Override public void onSuccess(ArrayList<ContentProviderOperation> operations) {
		try {
			// The batch is applied as a whole; on failure the stack trace is printed and the
			// sync is broadcast as failed.
			EvrizoApplication.getInstance().getContentResolver().applyBatch("com.evrizo.mobile.android.destiny.contact", operations);
			EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.vcardUri, null);
			// the personal details (the user's own vCard rows) are watched under their own uri
			EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.personalDetailsUri, null);
		} catch (RemoteException | OperationApplicationException e) {
			e.printStackTrace();
			observer.manager.broadcastSyncFailed(observer.contactId);
		}
	}

	@Override public void onError(JSONException e) {
		e.printStackTrace();
		// A parse error ends the sync as failed, which frees the id for a retry.
		observer.manager.broadcastSyncFailed(observer.contactId);
	}
}
