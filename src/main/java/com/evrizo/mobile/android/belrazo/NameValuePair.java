/*
 * Holds a name and a value and renders them as a JSON object with "name" and "value" keys; putOpt
 * leaves out any key whose value is null.
 */
package com.evrizo.mobile.android.belrazo;

import org.json.JSONException;
import org.json.JSONObject;

public class NameValuePair {

    String name;
    String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", name);
            json.putOpt("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
