/*
 * Holds a binder's id, name and name/value tags, and converts it to and from JSON. The factories
 * build an instance with an empty tag list, and createStream adds one type tag. fromJson reads the
 * fields under a "data" object, while toJson writes only the name and tags, never the id.
 */
package com.evrizo.mobile.android.belrazo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderData {
    String id;
    String name;
    List<NameValuePair> tags;

    public BinderData(String binderName) {
        name = binderName;
        tags = new ArrayList<>();
    }

    public static BinderData create(String binderName){
        return new BinderData(binderName);
    }

    /**
     * Same as create, but with exactly one tag, MITEL_BINDER_TYPE = MITEL_STREAM, so its toJson
     * output carries a one-element tags array.
     */
    public static BinderData createStream(String streamName){
        BinderData binderData = new BinderData(streamName);
        binderData.tags.add(new NameValuePair("MITEL_BINDER_TYPE","MITEL_STREAM"));
        return binderData;
    }

    /**
     * Returns null only when "data", "id" or "name" is missing. A missing revision or timestamp is
     * caught after id and name are set, so the partly checked object is still returned.
     */
    public static BinderData fromJson(JSONObject jsonObject){
        BinderData data = null;
        try {
            JSONObject jsonData = jsonObject.getJSONObject("data");
            String id = jsonData.getString("id");
            data=new BinderData(jsonData.getString("name"));
            data.id = id;
            // throws if any of these fields is missing
            jsonData.getInt("revision");
            jsonData.getLong("created_time");
            jsonData.getLong("updated_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject toJson(BinderData data){
        JSONObject object = new JSONObject();
        try {
            object.put("name",data.name);
            JSONArray nameValuePairArray = new JSONArray();
            for(NameValuePair pair:data.tags){
                nameValuePairArray.put(pair.toJson());
            }
            object.putOpt("tags",nameValuePairArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public JSONObject toJson(){
        return BinderData.toJson(this);

    }
}
