// Stand-in for the chat SDK's binder engine (com.belrazo.isdk), which can't be had: the binder server, kept in memory.
package com.belrazo.isdk;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The binders of the signed-in user: each binder (object id) holds items (item id) of JSON
 * properties; the binder's own item (item id = object id) lists its items by kind ("files",
 * "feeds", ..). Requests are answered at once, on the caller's thread.
 */
public class MxBinderSdk {
    public interface OnResponseListener {
        void onResponse(JsonResponse response, String requestId);
    }

    /** Told when items of a binder are created or changed. */
    public interface OnItemsChangedListener {
        void onItemsChanged(String objectId, List<String> created, List<String> updated);
    }

    private final String userId;
    private final Map<String, Map<String, JSONObject>> binders = new HashMap<>();
    private final List<OnItemsChangedListener> listeners = new CopyOnWriteArrayList<>();
    private int lastId;

    public MxBinderSdk(String userId) {
        this.userId = userId;
    }

    /** The signed-in user's id, which is also the id of the user's own binder. */
    public String getUserId() {
        return userId;
    }

    public boolean isSendNotificationOff(String objectId) {
        return item(objectId, objectId).optBoolean("notification_off");
    }

    /** An item's properties, empty until set. */
    public synchronized JSONObject item(String objectId, String itemId) {
        Map<String, JSONObject> items = binders.get(objectId);
        if (items == null) {
            items = new HashMap<>();
            binders.put(objectId, items);
        }
        String key = itemId != null ? itemId : "";
        JSONObject item = items.get(key);
        if (item == null) {
            item = new JSONObject();
            items.put(key, item);
        }
        return item;
    }

    /** Stores a new item of a binder under a new id and lists it in the binder under listKey. */
    public String createItem(String objectId, String listKey, JSONObject properties) {
        return createItem(objectId, listKey, nextId(), properties);
    }

    private String createItem(String objectId, String listKey, String itemId, JSONObject properties) {
        synchronized (this) {
            JSONObject item = item(objectId, itemId);
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(item, key, properties.opt(key));
            }
            append(objectId, objectId, listKey, itemId);
        }
        for (OnItemsChangedListener listener : listeners) {
            listener.onItemsChanged(objectId, Collections.singletonList(itemId), Collections.<String>emptyList());
        }
        return itemId;
    }

    /** Sets one property of an item and tells the listeners. */
    public void updateItem(String objectId, String itemId, String key, Object value) {
        synchronized (this) {
            put(item(objectId, itemId), key, value);
        }
        for (OnItemsChangedListener listener : listeners) {
            listener.onItemsChanged(objectId, Collections.<String>emptyList(), Collections.singletonList(itemId));
        }
    }

    public void addListener(OnItemsChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnItemsChangedListener listener) {
        listeners.remove(listener);
    }

    public synchronized String nextId() {
        return userId + "-" + (++lastId);
    }

    public JsonResponse sendRequest(JsonRequest request, OnResponseListener listener) {
        JsonResponse response = answer(request);
        if (listener != null) {
            listener.onResponse(response, request.getRequestId());
        }
        return response;
    }

    private JsonResponse answer(JsonRequest request) {
        JSONObject data = request.getData();
        if ("CREATE_FILE".equals(request.getType())) {
            return createFile(request, nextId(), nextId());
        } else if ("UPLOAD_ORIGINAL_FILE".equals(request.getType())) {
            return createFile(request, data.optString("upload_file_id"), data.optString("upload_id"));
        } else if ("GET_UPLOAD_FEED_ID".equals(request.getType())) {
            JSONObject ids = new JSONObject();
            put(ids, "upload_feed_id", nextId());
            put(ids, "upload_file_id", nextId());
            return JsonResponse.success(ids);
        } else if ("RETRIEVE_LIST".equals(request.getType())) {
            String property = data.optString("property");
            JSONArray list = new JSONArray();
            JSONArray ids = item(request.getObjectId(), request.getItemId()).optJSONArray(property);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject entry = new JSONObject();
                put(entry, "id", ids.opt(i));
                list.put(entry);
            }
            JSONObject result = new JSONObject();
            put(result, property, list);
            return JsonResponse.success(result);
        }
        return JsonResponse.error(400, "Unsupported request " + request.getType());
    }

    /** A file of the request's data in the binder (and its folder), with a feed entry unless suppressed. */
    private JsonResponse createFile(JsonRequest request, String fileId, String feedId) {
        String objectId = request.getObjectId();
        if (objectId == null) {
            return JsonResponse.error(404, "No binder");
        }
        createItem(objectId, "files", fileId, request.getData());
        if (request.getItemId() != null) {
            append(objectId, request.getItemId(), "files", fileId);
        }
        if (!request.getOptions().optBoolean("supress_feed")) {
            JSONObject feed = new JSONObject();
            put(feed, "actor", userId);
            put(feed, "board_id", objectId);
            put(feed, "file", fileId);
            put(feed, "file_name", request.getData().optString("name"));
            put(feed, "created_time", System.currentTimeMillis());
            createItem(objectId, "feeds", feedId, feed);
        }
        JSONObject result = new JSONObject();
        put(result, "file_id", fileId);
        return JsonResponse.success(result);
    }

    private synchronized void append(String objectId, String itemId, String listKey, String id) {
        JSONObject item = item(objectId, itemId);
        JSONArray list = item.optJSONArray(listKey);
        if (list == null) {
            list = new JSONArray();
            put(item, listKey, list);
        }
        list.put(id);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
