// Stand-in for the app's backend server, which can't be had: the transfers of the served user's phone call.
package com.evrizo.backend;

import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * At most one transfer is live: an attended one from its creation until it is deleted; a blind
 * one is done at once and never live.
 */
final class CallTransfers {

    private JsonObject live;

    /** POST ?transferType=&destination=: {"transferId":{"id"}}, else a 400 answer {"field":[{"code"}]}. */
    synchronized JsonObject create(String type, String destination) {
        if (destination == null || destination.trim().isEmpty()) {
            return fieldError("calls.transfer.invalid_destination");
        }
        if (!"BLIND_TRANSFER".equals(type) && !"ATTENDED_TRANSFER".equals(type)) {
            return fieldError("calls.transfer.invalid_type");
        }
        if (live != null) {
            return fieldError("calls.transfer.already_in_progress");
        }
        JsonObject transfer = new JsonObject();
        transfer.addProperty("id", UUID.randomUUID().toString());
        transfer.addProperty("transferType", type);
        transfer.addProperty("destination", destination);
        if ("ATTENDED_TRANSFER".equals(type)) {
            live = transfer;
        }
        JsonObject id = new JsonObject();
        id.addProperty("id", transfer.get("id").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("transferId", id);
        return answer;
    }

    /** GET: the live transfer, null when none. */
    synchronized JsonObject get() {
        return live;
    }

    /** DELETE /{id}: cancels the live transfer of that id; false when it is not the live one. */
    synchronized boolean cancel(String id) {
        if (live == null || !live.get("id").getAsString().equals(id)) {
            return false;
        }
        live = null;
        return true;
    }

    private static JsonObject fieldError(String code) {
        JsonObject field = new JsonObject();
        field.addProperty("code", code);
        JsonArray fields = new JsonArray();
        fields.add(field);
        JsonObject error = new JsonObject();
        error.add("field", fields);
        return error;
    }
}
