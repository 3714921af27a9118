// Stand-in for the app's backend server, which can't be had: the recordings of the user's live calls as the stand-in server keeps them.
package com.evrizo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data file's "callRecordings": {"changeMillis": n, "recordings": [{"id", "title",
 * "displayName", "userName", "address", "phoneNumber", "deviceType", "isLocalDevice", "duration"
 * (seconds the call has run at start), "recordingDuration" (seconds recorded at start), "isPaused",
 * "isSaved"}]}. Durations run on with the clock (the recorded one only while not paused). An
 * update action PAUSE, RESUME, SAVE or DISCARD is taken only when the state allows it (400
 * otherwise); a save keeps the recording when the call ends, a discard drops it then. Each change
 * is under way for changeMillis (default 1000): another update of that recording meanwhile is
 * answered 409.
 */
final class CallRecordings {

    private static final class Recording {
        final JsonObject data;
        final long callStart;
        long recorded;
        long recordingSince;
        boolean paused;
        boolean saved;
        long busyUntil;

        Recording(JsonObject data, long now) {
            this.data = data;
            callStart = now - seconds(data, "duration") * 1000L;
            recorded = seconds(data, "recordingDuration") * 1000L;
            recordingSince = now;
            paused = is(data, "isPaused");
            saved = is(data, "isSaved");
        }

        JsonObject toJson(long now) {
            JsonObject json = data.deepCopy();
            json.addProperty("duration", (now - callStart) / 1000);
            json.addProperty("recordingDuration", (recorded + (paused ? 0 : now - recordingSince)) / 1000);
            json.addProperty("isPaused", paused);
            json.addProperty("isSaved", saved);
            json.addProperty("timestamp", (callStart + 999) / 1000);
            JsonArray allowed = new JsonArray();
            allowed.add(paused ? "RESUME" : "PAUSE");
            allowed.add(saved ? "DISCARD" : "SAVE");
            json.add("allowedActions", allowed);
            return json;
        }
    }

    private final long changeMillis;
    private final Map<String, Recording> recordings = new LinkedHashMap<String, Recording>();

    CallRecordings(JsonObject file) {
        JsonObject config = file != null && file.get("callRecordings") instanceof JsonObject
                ? file.getAsJsonObject("callRecordings") : new JsonObject();
        changeMillis = config.has("changeMillis") ? config.get("changeMillis").getAsLong() : 1000;
        long now = System.currentTimeMillis();
        if (config.get("recordings") instanceof JsonArray) {
            for (JsonElement element : config.getAsJsonArray("recordings")) {
                if (element.isJsonObject() && element.getAsJsonObject().has("id")) {
                    JsonObject data = element.getAsJsonObject();
                    recordings.put(data.get("id").getAsString(), new Recording(data, now));
                }
            }
        }
    }

    /** {"recordings": [recording..]} with their states now. */
    synchronized JsonObject list() {
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (Recording recording : recordings.values()) {
            list.add(recording.toJson(now));
        }
        JsonObject json = new JsonObject();
        json.add("recordings", list);
        return json;
    }

    /** Applies an action to a recording: 200 with the recording, or 404, 409 or 400 with an error. */
    synchronized Answer update(String id, String action) {
        Recording recording = recordings.get(id);
        long now = System.currentTimeMillis();
        if (recording == null) {
            return new Answer(404, error("unknownRecording"));
        }
        if (now < recording.busyUntil) {
            return new Answer(409, error("changeUnderWay"));
        }
        if ("PAUSE".equals(action) && !recording.paused) {
            recording.recorded += now - recording.recordingSince;
            recording.paused = true;
        } else if ("RESUME".equals(action) && recording.paused) {
            recording.recordingSince = now;
            recording.paused = false;
        } else if ("SAVE".equals(action) && !recording.saved || "DISCARD".equals(action) && recording.saved) {
            recording.saved = !recording.saved;
        } else {
            return new Answer(400, error("actionNotAllowed"));
        }
        recording.busyUntil = now + changeMillis;
        return new Answer(200, recording.toJson(now));
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        return error;
    }

    private static long seconds(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsLong() : 0;
    }

    private static boolean is(JsonObject json, String key) {
        return json.has(key) && json.get(key).getAsBoolean();
    }
}
