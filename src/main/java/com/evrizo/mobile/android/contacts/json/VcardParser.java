package com.evrizo.mobile.android.contacts.json;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.evrizo.mobile.android.providers.ContactsProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the user's own presence {"activity":{"id","expiration","available"},"note","role"} in the
 * personal presence rows: type 5 activity (data1 id, data2 1 when available, data3 expiration),
 * type 4 note and type 6 role (data1). A note or role left out is cleared.
 */
public class VcardParser {

    public static void parse(JSONObject presence, VcardParserCallbackAPI3 callback, ContentResolver resolver) {
        try {
            JSONObject activity = presence.getJSONObject("activity");
            ContentValues values = new ContentValues();
            values.put("data1", activity.getString("id"));
            values.put("data2", activity.optBoolean("available", true) ? 1 : 0);
            values.put("data3", activity.optString("expiration", "never"));
            store(resolver, 5, values);
            storeText(resolver, 4, presence.isNull("note") ? null : presence.optString("note"));
            storeText(resolver, 6, presence.isNull("role") ? null : presence.optString("role"));
            resolver.notifyChange(ContactsProvider.personalPresenceUri, null);
            callback.onComplete();
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    private static void storeText(ContentResolver resolver, int type, String text) {
        if (text == null) {
            resolver.delete(ContactsProvider.personalPresenceUri, "type = ?", new String[] {Integer.toString(type)});
        } else {
            ContentValues values = new ContentValues();
            values.put("data1", text);
            store(resolver, type, values);
        }
    }

    /** Updates the row of the type, or inserts it. */
    private static void store(ContentResolver resolver, int type, ContentValues values) {
        if (resolver.update(ContactsProvider.personalPresenceUri, values, "type = ?", new String[] {Integer.toString(type)}) <= 0) {
            values.put("type", type);
            resolver.insert(ContactsProvider.personalPresenceUri, values);
        }
    }
}
