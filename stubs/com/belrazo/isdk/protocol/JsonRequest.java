// Stand-in for the chat SDK's binder engine (com.belrazo.isdk), which can't be had: a request to the binder server.
package com.belrazo.isdk.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {
    private final String type;
    private String requestId;
    private String objectId;
    private String itemId;
    private boolean silent;
    private boolean reportProgress;
    private final JSONObject data = new JSONObject();
    private final JSONObject options = new JSONObject();

    public JsonRequest(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setReportProgress(boolean reportProgress) {
        this.reportProgress = reportProgress;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getOptions() {
        return options;
    }

    public void addDataItem(String key, Object value) {
        put(data, key, value);
    }

    public void addOptionItem(String key, Object value) {
        put(options, key, value);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return "{\"type\":\"" + type + "\",\"object_id\":\"" + objectId + "\",\"item_id\":\"" + itemId
                + "\",\"silent\":" + silent + ",\"report_progress\":" + reportProgress + ",\"data\":" + data
                + ",\"options\":" + options + "}";
    }
}
