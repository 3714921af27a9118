package com.evrizo.mobile.android.contacts.json;

import android.content.ContentValues;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's contact JSON into contacts table values:
 * {"id","firstName","lastName","company","phoneNumber","type","caps":[..] or "..","collaboration",
 * "imageVersion","vcardVersion","presence":{..}} and a presence object
 * {"activity":{"id","expiration","available"},"note","role","idle"}.
 */
public class JsonContactParser {

    /**
     * Parses a contact list {"query":..,"contact":[..]} (or a single contact object, possibly
     * wrapped in one outer object) and hands every contact to the callback.
     */
    public static void parse(String json, ContactCallback callback) {
        try {
            JSONObject root = new JSONObject(json);
            if (!root.has("contact") && root.length() == 1 && root.optJSONObject(root.keys().next()) != null) {
                root = root.optJSONObject(root.keys().next());
            }
            JSONArray contacts = root.optJSONArray("contact");
            if (contacts == null) {
                JSONObject single = root.optJSONObject("contact");
                contacts = new JSONArray();
                contacts.put(single != null ? single : root);
            }
            for (int i = 0; i < contacts.length(); i++) {
                callback.onContact(toContentValues(contacts.getJSONObject(i)));
            }
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    public static ContentValues toContentValues(JSONObject json) throws JSONException {
        ContentValues values = new ContentValues();
        putString(values, "id", json, "id");
        putString(values, "fname", json, "firstName");
        putString(values, "lname", json, "lastName");
        putString(values, "company", json, "company");
        putString(values, "pnumber", json, "phoneNumber");
        putString(values, "type", json, "type");
        putString(values, "imgver", json, "imageVersion");
        putString(values, "vcaver", json, "vcardVersion");
        if (json.has("collaboration")) {
            values.put("collaboration", json.getBoolean("collaboration"));
        }
        Object caps = json.opt("caps");
        if (caps instanceof JSONArray) {
            JSONArray array = (JSONArray) caps;
            String[] names = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                names[i] = array.getString(i);
            }
            values.put("caps", TextUtils.join(",", names));
        } else if (caps != null && caps != JSONObject.NULL) {
            values.put("caps", caps.toString());
        }
        JSONObject presence = json.optJSONObject("presence");
        if (presence != null) {
            values.putAll(toContentValues(presence));
        }
        putString(values, "note", json, "note");
        putString(values, "role", json, "role");
        JSONObject activity = json.optJSONObject("activity");
        if (activity != null) {
            putString(values, "act_id", activity, "id");
            putString(values, "act_exp", activity, "expiration");
            if (activity.has("available")) {
                values.put("avail", activity.getBoolean("available"));
            }
            // A presence leaves out the note and the role while they are unset.
            if (!values.containsKey("note")) {
                values.putNull("note");
            }
            if (!values.containsKey("role")) {
                values.putNull("role");
            }
        }
        if (json.has("idle")) {
            values.put("idle", json.getBoolean("idle"));
        }
        return values;
    }

    private static void putString(ContentValues values, String column, JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            values.put(column, json.optString(key));
        }
    }
}
