// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: an item of a binder, read from the binder engine.
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class EntityBase {
    public interface OnDownloadListener {
        void onComplete(String requestId, String filePath);

        void onProgressUpdate(String requestId, long bytes, long totalBytes);

        void onError(String requestId, int errorCode, String message);
    }

    /** The item's id in its binder. */
    protected String mId;
    /** The binder's id. */
    protected String mObjectId;
    protected MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    private JSONObject properties() {
        return mBinderSdk.item(mObjectId, mId);
    }

    protected String getProperty(String key) {
        return properties().isNull(key) ? null : properties().optString(key);
    }

    protected long getPropertyLongValue(String key) {
        return properties().optLong(key);
    }

    protected int getPropertyIntValue(String key) {
        return properties().optInt(key);
    }

    protected boolean getPropertyBoolValue(String key) {
        return properties().optBoolean(key);
    }

    protected ArrayList<String> getPropertyStringArrayValue(String key) {
        JSONArray array = properties().optJSONArray(key);
        if (array == null) {
            return null;
        }
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{objectId=" + mObjectId + ", id=" + mId + "}";
    }
}
