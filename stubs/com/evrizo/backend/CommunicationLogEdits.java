// Stand-in for the backend's communication log changes, which can't be had: deleting items, marking them
// seen or played, and a new item as the telephony side logs it (a missed call, a voicemail).
package com.evrizo.backend;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Changes the communication log BackendServer serves (items {kind: {"itemId",..}}, newest first):
 * <ul>
 * <li>DELETE .../{itemId}: that item; DELETE ...?untilItemId=&itemType=..: every item up to that id, of
 * the item types (all when none)</li>
 * <li>PUT .../{itemId} or PUT ...?untilItemId= with {"isSeen":..} and/or {"isPlayed":..}: sets them on
 * that item or on every item up to that id</li>
 * </ul>
 * Each answers whether it changed anything (an unknown item or a request naming none is refused).
 */
public class CommunicationLogEdits {

    private final List<JsonObject> history;

    CommunicationLogEdits(List<JsonObject> history) {
        this.history = history;
    }

    /** Deletes the item itemId, else the items up to untilItemId of the item types; false when none matched. */
    boolean delete(String itemId, String untilItemId, List<String> itemTypes) {
        synchronized (history) {
            boolean changed = false;
            for (Iterator<JsonObject> it = history.iterator(); it.hasNext(); ) {
                if (matches(it.next(), itemId, untilItemId, itemTypes)) {
                    it.remove();
                    changed = true;
                }
            }
            return changed;
        }
    }

    /** Sets isSeen and/or isPlayed of the body on the item itemId, else on the items up to untilItemId. */
    boolean update(String itemId, String untilItemId, String body) {
        JsonObject values = JsonParser.parseString(body).getAsJsonObject();
        synchronized (history) {
            boolean changed = false;
            for (JsonObject item : history) {
                if (matches(item, itemId, untilItemId, null)) {
                    for (Map.Entry<String, JsonElement> value : values.entrySet()) {
                        if ("isSeen".equals(value.getKey()) || "isPlayed".equals(value.getKey())) {
                            BackendServer.itemData(item).add(value.getKey(), value.getValue());
                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }
    }

    /**
     * Logs a new item, e.g. {"call": {"itemType": "MISSED_CALL", "isSeen": false, "startTime": ..,
     * "displayName": .., "number": ..}}, with the next itemId, which it returns.
     */
    public long add(JsonObject item) {
        synchronized (history) {
            long itemId = history.isEmpty() ? 1 : BackendServer.itemId(history.get(0)) + 1;
            BackendServer.itemData(item).addProperty("itemId", itemId);
            history.add(0, item);
            return itemId;
        }
    }

    private static boolean matches(JsonObject item, String itemId, String untilItemId, List<String> itemTypes) {
        long id = BackendServer.itemId(item);
        if (itemId != null) {
            return id == Long.parseLong(itemId);
        }
        return untilItemId != null && id <= Long.parseLong(untilItemId)
                && (itemTypes == null || itemTypes.isEmpty() || itemTypes.contains(BackendServer.itemData(item).get("itemType").getAsString()));
    }
}
