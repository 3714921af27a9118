/*
 * Abstract entry point to the device contacts, whose single implementation is picked from the SDK
 * level. getInstance creates it lazily by reflection, keeps it in a static field for the rest of
 * the process, and wraps any failure to load or construct it in IllegalStateException.
 */
package com.evrizo.mobile.android.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;

public abstract class ContactApi {

    private static ContactApi instance;

    public static ContactApi getInstance() {
        if (instance == null) {
            String className;
            if (Build.VERSION.SDK_INT >= 5) {
                className = "com.evrizo.mobile.android.contacts.ContactAPISdk5";
            } else {
                className = "com.evrizo.mobile.android.contacts.ContactAPISdk3";
            }
            try {
                // newInstance needs a public no-argument constructor. ContactAPISdk5 declares no
                // constructor, so it gets the default one.
                instance = Class.forName(className).asSubclass(ContactApi.class).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public abstract Cursor queryPhoneNumbers(String id);

    public abstract Cursor queryPhoneContacts(String query);

    public abstract Cursor queryContactsByName(String query);

    public abstract Cursor queryContactByPhone(Context context, String aCid, String aName);

    /**
     * Stores the resolver that later name and phone queries use, so it must be set before those
     * queries run.
     */
    public abstract void setResolver(ContentResolver contentResolver);

    public abstract Bitmap loadContactPhoto(Context context, String contactId);

    public abstract Intent getLookupIntent(String contactId, String rawId);

    public abstract Cursor queryContactById(Context context, String id, String rawId);

}
