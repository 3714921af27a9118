package com.evrizo.mobile.android.contacts.json;

import org.json.JSONException;

/**
 * Outcome of VcardParser.parse.
 */
public interface VcardParserCallbackAPI3 {
    void onComplete();

    void onError(JSONException exeception);
}
