// Stand-in for the app's backend server, which can't be had: the events api (/api/event/v1/), the user's scheduled meetings as the stand-in server stores them.
package com.evrizo.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The served user's events, in memory: those of the data file's "events" ({"dialInNumbers": ..,
 * "events": [event..]}) and those created since, as last changed. An event is the JSON the app's
 * event model reads ({"id","name","dateTimeStart","dateTimeEnd","timeZone","organizer","participants",
 * "minutesBeforeMeetingReminder","pincode","recurringType","note","dialInNumbers",
 * "belrazoBinderId","belrazoMeetId",...}); dates are yyyy-MM-dd'T'HH:mm:ss'Z' (UTC). A created
 * event gets an id, a pincode (the meeting id), the dial-in numbers and the user as organizer.
 */
final class Events {

    private final Map<Integer, JsonObject> events = new LinkedHashMap<Integer, JsonObject>();
    private final List<JsonObject> callbacks = new ArrayList<JsonObject>();
    private final JsonObject organizer;
    private final String userNumber;
    private final String dialInNumbers;
    private int nextId = 1;

    /**
     * @param data the data file's "events" object, or null
     * @param organizer the served user as event participant
     * @param userNumber the user's own number, called back when a request names none
     */
    Events(JsonObject data, JsonObject organizer, String userNumber) {
        this.organizer = organizer;
        this.userNumber = userNumber;
        JsonElement numbers = data != null ? data.get("dialInNumbers") : null;
        dialInNumbers = numbers != null && numbers.isJsonPrimitive() ? numbers.getAsString() : null;
        JsonElement list = data != null ? data.get("events") : null;
        if (list instanceof JsonArray) {
            for (JsonElement event : (JsonArray) list) {
                if (event.isJsonObject()) {
                    JsonObject copy = event.getAsJsonObject().deepCopy();
                    int id = copy.has("id") ? copy.get("id").getAsInt() : nextId;
                    nextId = Math.max(nextId, id + 1);
                    copy.addProperty("id", id);
                    events.put(id, complete(copy));
                }
            }
        }
    }

    /**
     * Serves /api/event/v1/[{id}[/webmeet[/start]|/callback]]: GET the list (GET ?callbacks=true:
     * the callback requests), POST creates; GET, PUT (the changed event) or DELETE {id}; GET
     * {id}/webmeet; POST {id}/webmeet/start and {id}/callback.
     */
    Answer serve(String method, String id, String action, String body, boolean listCallbacks) {
        JsonObject json = null;
        if (id == null) {
            if ("GET".equals(method)) {
                return new Answer(200, listCallbacks ? callbacks() : list());
            } else if ("POST".equals(method)) {
                json = store(body, null);
            }
        } else if (action == null && "GET".equals(method)) {
            json = get(id);
        } else if (action == null && "PUT".equals(method)) {
            json = store(body, parseId(id));
        } else if (action == null && "DELETE".equals(method)) {
            json = delete(id) ? new JsonObject() : null;
        } else if ("/webmeet".equals(action) && "GET".equals(method)) {
            json = webMeet(id);
        } else if ("/webmeet/start".equals(action) && "POST".equals(method)) {
            json = startWebMeet(id);
        } else if ("/callback".equals(action) && "POST".equals(method)) {
            json = callback(id, body);
        } else {
            return new Answer(405, error("methodNotAllowed"));
        }
        if (json == null) {
            return new Answer(404, error("unknownEvent"));
        }
        // only a created or changed event that is no valid event carries an error body
        return json.has("error") ? new Answer(400, json.getAsJsonObject("error")) : new Answer(200, json);
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        return error;
    }

    /** {"events": [the events by start]}. */
    synchronized JsonObject list() {
        List<JsonObject> sorted = new ArrayList<JsonObject>(events.values());
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("dateTimeStart").getAsString().compareTo(b.get("dateTimeStart").getAsString());
            }
        });
        return copies("events", sorted);
    }

    /** The event, or null when there is none of that id. */
    synchronized JsonObject get(String id) {
        JsonObject event = events.get(parseId(id));
        return event != null ? event.deepCopy() : null;
    }

    /**
     * Creates an event from a POST body (id null), or replaces the event of that id with a PUT
     * body. Returns the stored event, null when there is no event of the id, or the error body
     * ({"field": [{"name", "code"}..]}) as {"error": ..} when the body is no valid event.
     */
    synchronized JsonObject store(String body, Integer id) {
        if (id != null && !events.containsKey(id)) {
            return null;
        }
        JsonObject event;
        try {
            event = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return invalid("event", "invalidJson");
        }
        String name = text(event, "name");
        Date start = date(text(event, "dateTimeStart"));
        Date end = date(text(event, "dateTimeEnd"));
        if (name == null || name.trim().isEmpty()) {
            return invalid("name", "required");
        }
        if (start == null) {
            return invalid("dateTimeStart", "invalid");
        }
        if (end == null || !end.after(start)) {
            return invalid("dateTimeEnd", "beforeStart");
        }
        if (id == null) {
            id = nextId++;
            event.remove("pincode");
        }
        event.addProperty("id", id);
        events.put(id, complete(event));
        return event.deepCopy();
    }

    /** Deletes the event (all occurrences of a series); false when there is none. */
    synchronized boolean delete(String id) {
        return events.remove(parseId(id)) != null;
    }

    /**
     * The event's web meet, started (given a meet id) when it has none yet:
     * {"code": "RESPONSE_SUCCESS", "data": {"id": meet id}}; null when there is no such event.
     */
    synchronized JsonObject webMeet(String id) {
        JsonObject event = events.get(parseId(id));
        if (event == null) {
            return null;
        }
        String meetId = text(event, "belrazoMeetId");
        if (meetId == null || meetId.isEmpty()) {
            meetId = "MEET" + (100000 + event.get("id").getAsInt());
            event.addProperty("belrazoMeetId", meetId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", meetId);
        JsonObject result = new JsonObject();
        result.addProperty("code", "RESPONSE_SUCCESS");
        result.add("data", data);
        return result;
    }

    /** Starts the event's web meet and answers the events list, the event carrying its meet id; null when there is no such event. */
    synchronized JsonObject startWebMeet(String id) {
        return webMeet(id) != null ? list() : null;
    }

    /**
     * Stores a callback request ({"number", "displayName", "muted"}, the user's own number when
     * none is given) and answers it with the event id; null when there is no such event.
     */
    synchronized JsonObject callback(String id, String body) {
        if (!events.containsKey(parseId(id))) {
            return null;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        } catch (RuntimeException e) {
            request = new JsonObject();
        }
        if (text(request, "number") == null) {
            request.addProperty("number", userNumber);
        }
        request.addProperty("eventId", parseId(id));
        callbacks.add(request);
        return request.deepCopy();
    }

    /** The callback requests made so far: {"callbacks": [..]}. */
    synchronized JsonObject callbacks() {
        return copies("callbacks", callbacks);
    }

    /** {key: [copies of the objects]}. */
    private static JsonObject copies(String key, List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add(key, array);
        return result;
    }

    /** Gives the event what the server sets: pincode, dial-in numbers, organizer. */
    private JsonObject complete(JsonObject event) {
        if (text(event, "pincode") == null) {
            event.addProperty("pincode", String.valueOf(700000 + event.get("id").getAsInt()));
        }
        if (text(event, "dialInNumbers") == null && dialInNumbers != null) {
            event.addProperty("dialInNumbers", dialInNumbers);
        }
        if (!event.has("organizer") || event.get("organizer").isJsonNull()) {
            event.add("organizer", organizer.deepCopy());
        }
        return event;
    }

    private static JsonObject invalid(String field, String code) {
        JsonObject error = new JsonObject();
        error.addProperty("name", field);
        error.addProperty("code", code);
        JsonArray fields = new JsonArray();
        fields.add(error);
        JsonObject body = new JsonObject();
        body.add("field", fields);
        JsonObject result = new JsonObject();
        result.add("error", body);
        return result;
    }

    private static Integer parseId(String id) {
        try {
            return Integer.valueOf(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Date date(String text) {
        if (text == null) {
            return null;
        }
        return Presence.parseIso(text);
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
