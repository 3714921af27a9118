/*
 * Implements ContactApi on top of the platform ContactsContract provider. The two name searches
 * run through the resolver passed to setResolver, so that call must come first. The lookups by
 * phone, by id and for photos use the Context they are given instead. Phone numbers and
 * single-contact lookups are copied row by row into in-memory MatrixCursors with renamed columns,
 * and the provider cursor is closed before returning.
 */
package com.evrizo.mobile.android.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.io.IOException;
import java.io.InputStream;

public class ContactAPISdk5 extends ContactApi {

    private ContentResolver resolver;

    /**
     * Columns returned by both name searches. HAS_PHONE_NUMBER and PHOTO_ID are taken through
     * Phone constants, which name the same contact columns.
     */
    private String[] projection = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
    };


    @Override
    public Cursor queryContactsByName(String query) {
        // sqlEscapeString wraps each pattern in single quotes and doubles any quote inside, so a
        // name such as O'Neil stays one literal. A % or _ typed by the user still acts as a LIKE
        // wildcard. Example: "ann" matches "Joanne" through the substring pattern.
        String selection = "(" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE " + DatabaseUtils.sqlEscapeString("%" + query + "%") + ") OR (" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE " + DatabaseUtils.sqlEscapeString(query + "%") + ")";
        String order = "display_name COLLATE LOCALIZED ASC";

        // resolver is whatever setResolver last stored.
        return resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null, order);
    }

    @Override
    public Cursor queryPhoneContacts(String query) {
        // Same match as queryContactsByName, plus HAS_PHONE_NUMBER = 1, so contacts with only an
        // email never appear. searchLocalContacts reads _ID and DISPLAY_NAME from this cursor.
        String filter = "(" + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1) AND ((" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE " + DatabaseUtils.sqlEscapeString("%" + query + "%") + ") OR (" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE " + DatabaseUtils.sqlEscapeString(query + "%") + "))";
        String order = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        return resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, filter, null, order);
    }

    @Override
    public Cursor queryPhoneNumbers(String id) {
        int idx = 0;
        // The contact id is bound as an argument rather than pasted into the selection. A null
        // projection returns every phone column.
        Cursor phonesCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
        // The result has a running _id counted from 0 rather than the provider row id, the number
        // in data1, and a bracketed text label in data2.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "data1", "data2",});
        if (phonesCursor != null) {
            try {
                while (phonesCursor.moveToNext()) {
                    String formattedType = "";
                    // data2 is the numeric Phone.TYPE column here. It is swapped for a label, so
                    // the same column name carries text in the returned cursor, and types not
                    // listed in the switch keep an empty label.
                    final int type = phonesCursor.getInt(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));
                    switch (type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            formattedType = "[home]";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                            formattedType = "[home,fax]";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                            formattedType = "[pager]";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            formattedType = "[work]";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                            formattedType = "[work,fax]";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                            formattedType = "[work,cell]";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                            formattedType = "[pref]";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            formattedType = "[home,cell]";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            formattedType = "[other]";
                            break;
                    }
                    cursor.addRow(new Object[] {idx++, phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)), formattedType});
                }
            } finally {
                // The source cursor is closed once copied. If the query returned null, an empty
                // MatrixCursor comes back instead of null.
                phonesCursor.close();
            }
        }
        return cursor;
    }

    @Override
    public Cursor queryContactByPhone(Context context, String aCid, String aName) {
        String[] projects = {Contacts._ID, Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY};
        // Uri.encode escapes the number so characters such as # or spaces stay inside the single
        // path segment that PhoneLookup filters on.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(aCid));
        Cursor contactCursor = context.getContentResolver().query(uri, projects, null, null, null);
        // Columns are renamed: id holds _ID, fname the display name, and cid the lookup key.
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "fname", "cid",});
        if (contactCursor != null) {
            try {
                while (contactCursor.moveToNext()) {
                    cursor.addRow(new Object[] {contactCursor.getString(contactCursor.getColumnIndex(Contacts._ID)), contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME)),
                            contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)),});
                }
            } finally {
                contactCursor.close();
            }
        }
        return cursor;
    }

    @Override
    public void setResolver(ContentResolver contentResolver) {
        this.resolver = contentResolver;
    }

    @Override
    public Bitmap loadContactPhoto(Context context, String contactId) {
        if (context == null) {
            return null;
        }
        try {
            // A non-numeric id ends in NumberFormatException and a null result. A null id does
            // too, since Long.parseLong(null) throws NumberFormatException.
            Uri photo = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), photo);
            // A null stream means the contact has no photo.
            if (input == null) {
                return null;
            }
            // The stream is closed once decoded.
            try {
                // BitmapFactory returns null for data it cannot decode. A failure while closing
                // the stream is ignored and does not change the result.
                return BitmapFactory.decodeStream(input);
            } finally {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        } catch (NumberFormatException nfe) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }

    }

    @Override
    public Intent getLookupIntent(String contactId, String lookupKey) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A non-numeric id leaves the intent without data, and it is still returned.
            intent.setData(ContactsContract.Contacts.getLookupUri(Long.parseLong(contactId), lookupKey));
        } catch (NumberFormatException e) {
        }
        return intent;
    }

    @Override
    public Cursor queryContactById(Context context, String contactId, String rawId) {
        String[] projects = {Contacts._ID, Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY};
        long id = 0;
        try {
            id = Long.parseLong(contactId);
        } catch (NumberFormatException e) {

        }

        // 0 covers both a non-numeric id and a literal "0". Either way the method returns null
        // instead of a cursor, so callers must check for null.
        if (id != 0) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            Cursor contactCursor = context.getContentResolver().query(uri, projects, null, null, null);
            MatrixCursor cursor = new MatrixCursor(new String[]{"id", "fname", "cid",});
            if (contactCursor != null) {
                try {
                    while (contactCursor.moveToNext()) {
                        cursor.addRow(new Object[] {contactCursor.getString(contactCursor.getColumnIndex(Contacts._ID)), contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME)),
                                contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)),});
                    }
                } finally {
                    contactCursor.close();
                }
            }
            return cursor;
        }
        return null;
    }

}
