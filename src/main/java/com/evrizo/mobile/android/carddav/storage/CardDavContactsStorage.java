package com.evrizo.mobile.android.carddav.storage;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.evrizo.mobile.android.carddav.ContactsStorageException;

import java.nio.charset.Charset;
import java.util.ArrayList;

import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

/**
 * The CardDAV account's data in Android's contacts provider: its server URL (kept as the
 * account's sync state), its sync settings and its raw contacts (one per server vCard, SOURCE_ID
 * = the vCard's href).
 */
public class CardDavContactsStorage {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Account account;
    private final ContentProviderClient provider;

    public CardDavContactsStorage(Account account, ContentProviderClient provider) {
        this.account = account;
        this.provider = provider;
    }

    public void setServerUrl(String url) throws ContactsStorageException {
        try {
            ContactsContract.SyncState.set(provider, account, url == null ? null : url.getBytes(UTF_8));
        } catch (RemoteException e) {
            throw new ContactsStorageException("cannot store the server url", e);
        }
    }

    public String getServerUrl() throws ContactsStorageException {
        try {
            byte[] url = ContactsContract.SyncState.get(provider, account);
            return url == null ? null : new String(url, UTF_8);
        } catch (RemoteException e) {
            throw new ContactsStorageException("cannot read the server url", e);
        }
    }

    /**
     * Writes the account's ContactsContract.Settings row (e.g. SHOULD_SYNC, UNGROUPED_VISIBLE).
     */
    public void updateSyncSettings(ContentValues settings) throws ContactsStorageException {
        try {
            ContentValues values = new ContentValues(settings);
            if (provider.update(ContactsContract.Settings.CONTENT_URI, values, ContactsContract.Settings.ACCOUNT_NAME + " = ? AND "
                    + ContactsContract.Settings.ACCOUNT_TYPE + " = ?", new String[] {account.name, account.type}) <= 0) {
                values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
                values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
                provider.insert(ContactsContract.Settings.CONTENT_URI, values);
            }
        } catch (RemoteException e) {
            throw new ContactsStorageException("cannot store the sync settings", e);
        }
    }

    /** Removes all raw contacts of the account; returns how many. */
    public int deleteContacts() throws ContactsStorageException {
        try {
            return provider.delete(syncAdapterUri(RawContacts.CONTENT_URI), RawContacts.ACCOUNT_NAME + " = ? AND "
                    + RawContacts.ACCOUNT_TYPE + " = ?", new String[] {account.name, account.type});
        } catch (RemoteException e) {
            throw new ContactsStorageException("cannot delete the contacts", e);
        }
    }

    /** Adds one read-only raw contact with the name, numbers, e-mail addresses and organisation of the vCard. */
    public void addContact(String href, VCard vcard) throws ContactsStorageException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(syncAdapterUri(RawContacts.CONTENT_URI))
                .withValue(RawContacts.ACCOUNT_NAME, account.name)
                .withValue(RawContacts.ACCOUNT_TYPE, account.type)
                .withValue(RawContacts.SOURCE_ID, href)
                .withValue(RawContacts.RAW_CONTACT_IS_READ_ONLY, 1)
                .build());

        ContentValues name = new ContentValues();
        if (vcard.getFormattedName() != null) {
            name.put(CommonDataKinds.StructuredName.DISPLAY_NAME, vcard.getFormattedName().getValue());
        }
        if (vcard.getStructuredName() != null) {
            name.put(CommonDataKinds.StructuredName.GIVEN_NAME, vcard.getStructuredName().getGiven());
            name.put(CommonDataKinds.StructuredName.FAMILY_NAME, vcard.getStructuredName().getFamily());
        }
        if (name.size() > 0) {
            addData(operations, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
        }
        for (Telephone telephone : vcard.getTelephoneNumbers()) {
            if (!TextUtils.isEmpty(telephone.getText())) {
                ContentValues phone = new ContentValues();
                phone.put(CommonDataKinds.Phone.NUMBER, telephone.getText());
                phone.put(CommonDataKinds.Phone.TYPE, phoneType(telephone));
                addData(operations, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
            }
        }
        for (Email email : vcard.getEmails()) {
            if (!TextUtils.isEmpty(email.getValue())) {
                ContentValues address = new ContentValues();
                address.put(CommonDataKinds.Email.ADDRESS, email.getValue());
                address.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
                addData(operations, CommonDataKinds.Email.CONTENT_ITEM_TYPE, address);
            }
        }
        if (vcard.getOrganization() != null && !vcard.getOrganization().getValues().isEmpty()) {
            ContentValues organization = new ContentValues();
            organization.put(CommonDataKinds.Organization.COMPANY, vcard.getOrganization().getValues().get(0));
            if (vcard.getOrganization().getValues().size() > 1) {
                organization.put(CommonDataKinds.Organization.DEPARTMENT, vcard.getOrganization().getValues().get(1));
            }
            addData(operations, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, organization);
        }
        try {
            provider.applyBatch(operations);
        } catch (Exception e) {
            throw new ContactsStorageException("cannot add the contact " + href, e);
        }
    }

    private static void addData(ArrayList<ContentProviderOperation> operations, String mimeType, ContentValues values) {
        operations.add(ContentProviderOperation.newInsert(syncAdapterUri(Data.CONTENT_URI))
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType)
                .withValues(values)
                .build());
    }

    private static int phoneType(Telephone telephone) {
        if (telephone.getTypes().contains(TelephoneType.FAX)) {
            return CommonDataKinds.Phone.TYPE_FAX_WORK;
        } else if (telephone.getTypes().contains(TelephoneType.CELL)) {
            return CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (telephone.getTypes().contains(TelephoneType.HOME)) {
            return CommonDataKinds.Phone.TYPE_HOME;
        } else if (telephone.getTypes().contains(TelephoneType.WORK)) {
            return CommonDataKinds.Phone.TYPE_WORK;
        }
        return CommonDataKinds.Phone.TYPE_OTHER;
    }

    private static Uri syncAdapterUri(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}
