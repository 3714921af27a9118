package com.evrizo.mobile.android.contacts.json;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Receives the operations VcardJsonSender built for one contact, or the reason it could not.
 */
public interface BatchResultListener {
    void onSuccess(ArrayList<ContentProviderOperation> operations);

    void onError(JSONException e);
}
