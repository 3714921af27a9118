// Stand-in for the app's backend server, which can't be had: the served user's lines and which one is the outbound caller ID.
package com.evrizo.backend;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The lines of the data file's "userLines" ({"groupId","type","number","name","active"}); a line
 * is known by its groupId and type, and the one marked active is the outbound caller ID.
 */
final class UserLines {

    private final List<JsonObject> lines = new ArrayList<JsonObject>();

    UserLines(JsonElement fileLines) {
        if (fileLines instanceof JsonArray) {
            for (JsonElement line : (JsonArray) fileLines) {
                lines.add(line.getAsJsonObject().deepCopy());
            }
        }
    }

    /** GET: {"lines":[the lines]}. */
    synchronized JsonObject list() {
        JsonArray list = new JsonArray();
        for (JsonObject line : lines) {
            list.add(line.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("lines", list);
        return answer;
    }

    /** GET /status: the active line, null when none is. */
    synchronized JsonObject status() {
        for (JsonObject line : lines) {
            if (line.has("active") && line.get("active").getAsBoolean()) {
                return line.deepCopy();
            }
        }
        return null;
    }

    /** POST /status {"groupId","type"}: makes that line the active one; null when there is no such line. */
    synchronized JsonObject setStatus(JsonObject request) {
        JsonObject chosen = null;
        for (JsonObject line : lines) {
            if (line.get("groupId").equals(request.get("groupId")) && line.get("type").equals(request.get("type"))) {
                chosen = line;
            }
        }
        if (chosen != null) {
            for (JsonObject line : lines) {
                line.addProperty("active", line == chosen);
            }
        }
        return chosen != null ? chosen.deepCopy() : null;
    }
}
