// Stand-in for the chat SDK's binder engine (com.belrazo.isdk), which can't be had: the data of a binder server answer.
package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonResponseData {
    private final JSONObject json;

    public JsonResponseData(JSONObject json) {
        this.json = json;
    }

    public String stringValueWithKey(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /** The objects of an array value, or null when the key holds no array. */
    public List<JsonResponseData> datasWithKey(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<JsonResponseData> datas = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            datas.add(item != null ? new JsonResponseData(item) : null);
        }
        return datas;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
