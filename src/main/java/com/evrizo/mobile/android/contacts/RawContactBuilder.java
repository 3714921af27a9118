/*
 * Queues ContentProviderOperations in a SyncBatch to insert one read-only raw contact and its data
 * rows under a sync account. The four-argument constructor, reached through create, queues the raw
 * contact insert and stores a back-reference index taken from the batch. Each add method then
 * refills the shared values and calls saveOperation, which queues a Data insert whose
 * RAW_CONTACT_ID is that back reference. Without back references, saveOperation writes the
 * rawContactId field instead. Every URI built here except group creation carries
 * CALLER_IS_SYNCADAPTER=true.
 */
package com.evrizo.mobile.android.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.sync.SyncBatch;

import java.util.ArrayList;

public class RawContactBuilder {
    final private Context context;
    /**
     * The builder for the most recently queued operation. It is replaced on every queue.
     */
    private ContentProviderOperation.Builder builder;
    final private SyncBatch syncBatch;
    /**
     * Holds what syncBatch.nextBackReference() returned just before the raw contact insert was
     * added. Every later data row uses it as the back-reference index for RAW_CONTACT_ID.
     */
    private int groupId;
    private boolean backReferenceEnabled;
    /**
     * Scratch values shared by all add methods. Each method clears them before filling, so a row
     * never inherits fields from the one before.
     */
    private final ContentValues values = new ContentValues();
    private long rawContactId;
    /**
     * Only the raw contact insert and the first data insert from this builder are marked
     * yield-allowed. Every later row is queued with yield off.
     */
    private boolean firstOperation = true;

    public RawContactBuilder(Context context, SyncBatch syncBatch) {
        this.context = context;
        this.syncBatch = syncBatch;
    }

    public static RawContactBuilder create(Context context, String remoteId, String accountName, SyncBatch syncBatch) {
        return new RawContactBuilder(context, remoteId, accountName, syncBatch);
    }

    /**
     * An empty or null number queues nothing, though values is still cleared.
     */
    public RawContactBuilder addPhone(String phoneNumber, int type) {
        values.clear();
        if (!TextUtils.isEmpty(phoneNumber)) {
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
            values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            saveOperation();
        }

        return this;
    }

    /**
     * A row is queued if at least one part is non-empty. Example: ("", "Lopez") queues a
     * structured name with only the family name set.
     */
    public RawContactBuilder addName(String firstName, String secondName) {
        values.clear();
        if (!TextUtils.isEmpty(firstName)) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }

        if (!TextUtils.isEmpty(secondName)) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, secondName);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }

        if (values.size() > 0) {
            saveOperation();
        }

        return this;
    }

    public RawContactBuilder(Context context, String remoteId, String accountName, SyncBatch syncBatch) {
        this(context, syncBatch);
        // The index is taken before the insert is added to the batch, so it pairs with this raw
        // contact insert and not with a later row.
        groupId = syncBatch.nextBackReference();
        backReferenceEnabled = true;
        values.put(ContactsContract.RawContacts.SOURCE_ID, remoteId);
        values.put(RawContacts.ACCOUNT_TYPE, "com.evrizo.mobile.android.destiny");
        values.put(RawContacts.ACCOUNT_NAME, accountName);
        // The raw contact is marked read-only, and it is tied to the remote record through
        // SOURCE_ID.
        values.put(RawContacts.RAW_CONTACT_IS_READ_ONLY, "1");
        builder = newInsertBuilder(ContactsContract.RawContacts.CONTENT_URI, true).withValues(values);
        syncBatch.add(builder.build());
    }

    /**
     * Returns the row id of the first group whose title equals the app name, from any account, or
     * 0 when none exists.
     */
    private long findGroupId() {
        long googlegroup = 0;
        String[] PROJECTION = new String[]{BaseColumns._ID};

        Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, PROJECTION,
                ContactsContract.Groups.TITLE + " =?", new String[]{context.getString(R.string.app_name)}, ContactsContract.Groups.TITLE);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    googlegroup = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return googlegroup;
    }

    public RawContactBuilder addEmail(String email, int emailType) {
        values.clear();
        if (!TextUtils.isEmpty(email)) {
            values.put(Email.DATA, email);
            values.put(CommonDataKinds.Email.TYPE, emailType);
            values.put(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            saveOperation();
        }
        return this;
    }

    public static ContentProviderOperation.Builder newInsertBuilder(Uri uri, boolean batch) {
        return ContentProviderOperation.newInsert(syncAdapterUri(uri)).withYieldAllowed(batch);
    }

    /**
     * An empty array queues nothing and leaves values as they were. The photo is marked
     * super-primary.
     */
    public RawContactBuilder addPhoto(byte[] photo) {
        if (photo.length > 0) {
            values.clear();
            values.put(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            saveOperation();
        }
        return this;
    }

    public RawContactBuilder addToGroup(long rawContactId, String accountName) {
        // A missing group is created first and then looked up again, so the membership row gets
        // the new group's id. If creation failed, the second lookup still finds nothing and
        // returns 0.
        if (findGroupId() == 0) {
            createGroup(accountName);
        }
        final long googleGroupId = findGroupId();
        values.clear();
        values.put(GroupMembership.RAW_CONTACT_ID, rawContactId);
        values.put(GroupMembership.GROUP_ROW_ID, googleGroupId);
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        saveOperation();
        return this;
    }

    /**
     * Applied straight away through the resolver, outside the sync batch and without the
     * sync-adapter parameter, so the group already exists when addToGroup looks it up again. A
     * failure is only logged.
     */
    private void createGroup(String accountName) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(
                ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI)
                        .withValue(ContactsContract.Groups.TITLE, context.getString(R.string.app_name))
                        .withValue(ContactsContract.Groups.ACCOUNT_TYPE, "com.evrizo.mobile.android.destiny")
                        .withValue(ContactsContract.Groups.GROUP_VISIBLE, 1)
                        .withValue(ContactsContract.Groups.NOTES, "this group was created by " + context.getString(R.string.app_name))
                        .withValue(ContactsContract.Groups.GROUP_IS_READ_ONLY, 1)
                        .withValue(ContactsContract.Groups.ACCOUNT_NAME, accountName)
                        .build());

        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            Logger2.error("Error", e.toString());
        }
    }

    private void saveOperation() {
        // With back references off, the row takes rawContactId from the field. With them on, the
        // back reference supplies RAW_CONTACT_ID instead.
        if (!backReferenceEnabled) {
            values.put(Data.RAW_CONTACT_ID, rawContactId);
        }
        builder = newInsertBuilder(syncAdapterUri(ContactsContract.Data.CONTENT_URI), firstOperation);
        builder.withValues(values);
        if (backReferenceEnabled) {
            builder.withValueBackReference(Data.RAW_CONTACT_ID, groupId);
        }
        firstOperation = false;
        syncBatch.add(builder.build());
    }

    public static ContentProviderOperation.Builder newDeleteBuilder(Uri uri, boolean batch) {
        return ContentProviderOperation.newDelete(syncAdapterUri(uri)).withYieldAllowed(batch);
    }

    /**
     * Marks the change as coming from a sync adapter, so the contacts provider does not flag the
     * rows as dirty for upload back to the server.
     */
    private static Uri syncAdapterUri(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}
