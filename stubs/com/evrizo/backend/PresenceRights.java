// Stand-in for the app's backend server, which can't be had: the rights the user gives one contact to its presence.
package com.evrizo.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact's rights "audio", "video", "chat" and "screen", each "NONE", "LIMITED" or "FULL"
 * (all "LIMITED" at first). A PUT body {"audio": .., ..} changes only the rights it carries.
 */
final class PresenceRights {

    static final List<String> KINDS = Arrays.asList("audio", "video", "chat", "screen");
    static final List<String> VALUES = Arrays.asList("NONE", "LIMITED", "FULL");

    private final Map<String, String> rights = new LinkedHashMap<String, String>();

    PresenceRights() {
        for (String kind : KINDS) {
            rights.put(kind, "LIMITED");
        }
    }

    /** Applies a PUT body. Returns null when applied, else a validation code; then nothing changed. */
    synchronized String update(JsonObject body) {
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            JsonElement value = entry.getValue();
            if (!KINDS.contains(entry.getKey())) {
                return "unknownRight";
            }
            if (!value.isJsonPrimitive() || !VALUES.contains(value.getAsString())) {
                return "invalidRight";
            }
        }
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            rights.put(entry.getKey(), entry.getValue().getAsString());
        }
        return null;
    }

    /** {"rights":{"audio":..,"video":..,"chat":..,"screen":..}}. */
    synchronized JsonObject toJson() {
        JsonObject values = new JsonObject();
        for (Map.Entry<String, String> entry : rights.entrySet()) {
            values.addProperty(entry.getKey(), entry.getValue());
        }
        JsonObject json = new JsonObject();
        json.add("rights", values);
        return json;
    }
}
