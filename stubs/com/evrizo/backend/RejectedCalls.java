// Stand-in for the app's backend server, which can't be had: the VoIP calls a device rejected by deleting its SIP instance from them (a pushed call it can't take).
package com.evrizo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** DELETE /api/calls/{callId}/mvoip/sip-instances/{instance} records the call; GET lists them. */
final class RejectedCalls {
    private final List<String[]> rejected = new ArrayList<String[]>();

    synchronized void reject(String callId, String instance) {
        rejected.add(new String[] {callId, instance});
    }

    /** {"rejected":[{"callId","instance"}..]}, oldest first. */
    synchronized JsonObject toJson() {
        JsonArray list = new JsonArray();
        for (String[] call : rejected) {
            JsonObject item = new JsonObject();
            item.addProperty("callId", call[0]);
            item.addProperty("instance", call[1]);
            list.add(item);
        }
        JsonObject json = new JsonObject();
        json.add("rejected", list);
        return json;
    }
}
