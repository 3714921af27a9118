package com.evrizo.mobile.android.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Operations on Android's contacts, collected and then applied as one batch. An operation's
 * back-reference index is its position in the batch.
 */
public class SyncBatch {
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    /** The index the next added operation will have. */
    public int nextBackReference() {
        return operations.size();
    }

    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    public void apply(ContentResolver resolver) throws RemoteException, OperationApplicationException {
        if (!operations.isEmpty()) {
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        }
        operations.clear();
    }
}
