package com.evrizo.mobile.android.contacts.json;

import android.content.ContentValues;

import org.json.JSONException;

/**
 * Receives each contact JsonContactParser.parse finds, as contacts table values.
 */
public interface ContactCallback {
    void onContact(ContentValues contactValues);

    void onError(JSONException e);
}
