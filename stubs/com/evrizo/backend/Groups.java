// Stand-in for the app's backend server, which can't be had: the user's distribution (ACD attendant) groups and their call logs.
package com.evrizo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The data file's "groups": [{"id", "name", "type", "isLoggedIn", "isNightMode", "callsInQueue",
 * "roles": [{"type": "agent"|"supervisor"}] (the user's roles in it), "agents": [{"id" (user@domain),
 * "firstName", "lastName", "skillLevel", "isLoggedIn", "isBusy"}], "callLog": [call log item..]}].
 * The user's groups are those it has a role in or is an agent of; their statistic counts the
 * logged-in agents and, of those, the ones not busy. A call log item is
 * {"itemId", "itemType" (ANSWERED, FORWARDED, MISSED), "callerNumber", "agent": {"id",..},
 * "handledStatus": {"state" (UNHANDLED, ASSIGNED, HANDLED), "agent": {"userId",..},..},..}.
 */
final class Groups {

    private final String domain;
    private final String address;
    private final List<JsonObject> groups = new ArrayList<JsonObject>();

    Groups(JsonObject file, String domain, String user) {
        this.domain = domain;
        this.address = user + "@" + domain;
        if (file.get("groups") instanceof JsonArray) {
            for (JsonElement group : file.getAsJsonArray("groups")) {
                if (group.isJsonObject() && isUsers(group.getAsJsonObject())) {
                    groups.add(group.getAsJsonObject());
                }
            }
        }
    }

    /** {"acdAttendantGroups": {"groups": [the user's groups, with domain and statistic]}}. */
    JsonObject list() {
        JsonArray list = new JsonArray();
        for (JsonObject group : groups) {
            JsonObject json = group.deepCopy();
            json.remove("callLog");
            json.remove("callsInQueue");
            json.addProperty("domain", domain);
            int loggedIn = 0;
            int free = 0;
            for (JsonObject agent : BackendServer.list(group.get("agents"))) {
                if (BackendServer.isTrue(agent.get("isLoggedIn"))) {
                    loggedIn++;
                    free += BackendServer.isTrue(agent.get("isBusy")) ? 0 : 1;
                }
            }
            JsonObject statistic = new JsonObject();
            statistic.addProperty("numberOfLoggedInAgents", loggedIn);
            statistic.addProperty("numberOfFreeAgents", free);
            statistic.addProperty("numberOfCallsInQueue", group.has("callsInQueue") ? group.get("callsInQueue").getAsInt() : 0);
            json.add("statistic", statistic);
            list.add(json);
        }
        JsonObject groupsJson = new JsonObject();
        groupsJson.add("groups", list);
        JsonObject json = new JsonObject();
        json.add("acdAttendantGroups", groupsJson);
        return json;
    }

    /**
     * The call log of one group (groupId) or of all the user's groups (null): only the items
     * assigned to the user when assigned, of one caller number and item type when given, with
     * itemId below olderThan; newest first, at most limit. The counts are of the items selected
     * before the limit; hintCount counts their missed calls nobody has handled. Null for a group
     * that is not the user's.
     */
    JsonObject callLog(String groupId, boolean assigned, String callerNumber, String itemType, String olderThan,
                       String limit) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        boolean found = false;
        for (JsonObject group : groups) {
            if (groupId != null && !groupId.equals(group.get("id").getAsString())) {
                continue;
            }
            found = true;
            for (JsonObject item : BackendServer.list(group.get("callLog"))) {
                JsonObject agent = item.get("agent") instanceof JsonObject ? item.getAsJsonObject("agent") : null;
                if ((!assigned || agent != null && address.equals(BackendServer.text(agent, "id")))
                        && (callerNumber == null || callerNumber.equals(BackendServer.text(item, "callerNumber")))
                        && (itemType == null || itemType.equals(BackendServer.text(item, "itemType")))
                        && (olderThan == null || item.get("itemId").getAsLong() < Long.parseLong(olderThan))) {
                    JsonObject copy = item.deepCopy();
                    copy.add("groupId", group.get("id"));
                    items.add(copy);
                }
            }
        }
        if (!found) {
            return null;
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("itemId").getAsLong(), a.get("itemId").getAsLong());
            }
        });
        int answered = 0;
        int forwarded = 0;
        int missed = 0;
        int hints = 0;
        for (JsonObject item : items) {
            String type = BackendServer.text(item, "itemType");
            answered += "ANSWERED".equals(type) ? 1 : 0;
            forwarded += "FORWARDED".equals(type) ? 1 : 0;
            if ("MISSED".equals(type)) {
                missed++;
                JsonObject handled = item.get("handledStatus") instanceof JsonObject ? item.getAsJsonObject("handledStatus") : null;
                hints += handled == null || "UNHANDLED".equals(BackendServer.text(handled, "state")) ? 1 : 0;
            }
        }
        int max = limit != null ? Integer.parseInt(limit) : items.size();
        JsonArray list = new JsonArray();
        for (JsonObject item : items.subList(0, Math.min(max, items.size()))) {
            list.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("generatedAt", Presence.isoFormat().format(new java.util.Date()));
        json.addProperty("flushCache", false);
        json.addProperty("hintCount", hints);
        json.addProperty("callCountAnswered", answered);
        json.addProperty("callCountForwarded", forwarded);
        json.addProperty("callCountMissed", missed);
        json.add("callLogItem", list);
        return json;
    }

    private boolean isUsers(JsonObject group) {
        if (!BackendServer.list(group.get("roles")).isEmpty()) {
            return true;
        }
        for (JsonObject agent : BackendServer.list(group.get("agents"))) {
            if (address.equals(BackendServer.text(agent, "id"))) {
                return true;
            }
        }
        return false;
    }
}
