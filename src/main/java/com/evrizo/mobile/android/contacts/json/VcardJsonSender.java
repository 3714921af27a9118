package com.evrizo.mobile.android.contacts.json;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Builds the ContactsProvider operations that replace the vCard rows (data table) of one contact
 * with a VcardDTO and mark the contact's vCard as synced now. The row types are those listed in
 * ContactsDatabaseHelper.
 */
public class VcardJsonSender {
    private static VcardJsonSender instance;

    public static synchronized VcardJsonSender getInstance() {
        if (instance == null) {
            instance = new VcardJsonSender();
        }
        return instance;
    }

    public void parse(VcardDTO vcard, String contactId, BatchResultListener listener) {
        if (vcard == null || vcard.getDescription() == null) {
            listener.onError(new JSONException("no vCard description for " + contactId));
            return;
        }
        VcardDTO.Description description = vcard.getDescription();
        String cid = Uri.decode(contactId);
        Uri vcardUri = Uri.withAppendedPath(ContactsProvider.vcardUri, contactId);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(vcardUri).build());
        ContentValues contact = new ContentValues();

        addRow(operations, vcardUri, cid, 1, description.getFullName());
        if (description.getNames() != null) {
            addRow(operations, vcardUri, cid, 2, description.getNames().getGiven(), description.getNames().getFamily());
            putIfSet(contact, "fname", description.getNames().getGiven());
            putIfSet(contact, "lname", description.getNames().getFamily());
        }
        if (description.getOrg() != null) {
            addRow(operations, vcardUri, cid, 3, description.getOrg().getOrgName(), description.getOrg().getOrgUnit());
            putIfSet(contact, "company", description.getOrg().getOrgName());
        }
        if (description.getEmail() != null) {
            VcardDTO.Description.Type type = description.getEmail().getType();
            addRow(operations, vcardUri, cid, 7, description.getEmail().getAddress(), type != null ? type.toString() : null);
        }
        if (description.getTels() != null) {
            for (VcardDTO.Description.Tel tel : description.getTels()) {
                addRow(operations, vcardUri, cid, phoneType(tel), tel.getNumber(), tel.getTypesText());
            }
        }
        VcardDTO.Description.Adr adr = description.getAdr();
        if (adr != null) {
            addRow(operations, vcardUri, cid, 14, adr.getStreet(), adr.getLocality(), adr.getPostalCode(),
                    adr.getCountry(), adr.getRegion());
        }
        if (description.getFields() != null) {
            for (VcardDTO.Description.Field field : description.getFields()) {
                addRow(operations, vcardUri, cid, 100, field.getValue(), field.getId());
            }
        }
        if (description.getGroups() != null) {
            for (VcardDTO.Description.Group group : description.getGroups()) {
                addRow(operations, vcardUri, cid, 101, group.toString());
            }
        }

        contact.put("vcardSync", System.currentTimeMillis());
        operations.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId))
                .withValues(contact).build());
        listener.onSuccess(operations);
    }

    /** 10 cell, 11 fax, 9 home, 8 work, 13 any other number. */
    private static int phoneType(VcardDTO.Description.Tel tel) {
        try {
            if (tel.hasFax()) {
                return 11;
            } else if (tel.hasCell()) {
                return 10;
            } else if (tel.hasHome()) {
                return 9;
            } else if (tel.hasWork()) {
                return 8;
            }
        } catch (NullPointerException e) {
            // a number without types
        }
        return 13;
    }

    /** Adds a data row of the type when its first value is set; data1, data2.. in order. */
    private static void addRow(ArrayList<ContentProviderOperation> operations, Uri vcardUri, String cid, int type,
            String... data) {
        if (TextUtils.isEmpty(data[0])) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("cid", cid);
        values.put("type", type);
        for (int i = 0; i < data.length; i++) {
            values.put("data" + (i + 1), data[i]);
        }
        operations.add(ContentProviderOperation.newInsert(vcardUri).withValues(values).build());
    }

    private static void putIfSet(ContentValues values, String column, String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(column, value);
        }
    }
}
