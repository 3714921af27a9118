// Stand-in for the app's backend server, which can't be had: its collaboration service (binders, their members, web meets), kept in the chat SDK stand-in's in-memory chat server (ChatStore), so the app reads them back through the chat SDK.
package com.evrizo.backend;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ChatStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The served user's chats. At start the chat server is emptied and given the data file's
 * "collaborationChats" ([{"topic", "owner", "members": [unique id..], "files": [name..]}], files
 * sent by the owner, so unread for the other members; a chat without a topic is an individual
 * chat). A member is in the org of the credentials, or in the linked org of their domain.
 */
final class Collaboration {
    private final String userAddress;
    private final String orgId;
    /** Linked org id by domain. */
    private final Map<String, String> linkedOrgs = new HashMap<String, String>();
    /** The web meet of each conference id. */
    private final Map<String, String> webMeets = new HashMap<String, String>();

    Collaboration(String userAddress, JsonObject credentials, JsonElement chats) {
        this.userAddress = userAddress;
        orgId = credentials != null && credentials.has("orgId") ? credentials.get("orgId").getAsString() : null;
        JsonObject linked = credentials != null && credentials.get("linkedOrganisations") instanceof JsonObject
                ? credentials.getAsJsonObject("linkedOrganisations") : null;
        if (linked != null && linked.get("organisations") instanceof JsonArray) {
            for (JsonElement org : linked.getAsJsonArray("organisations")) {
                JsonObject o = org.getAsJsonObject();
                linkedOrgs.put(o.get("domain").getAsString(), o.get("collaborationOrgId").getAsString());
            }
        }
        ChatStore store = ChatStore.getInstance();
        store.reset();
        if (chats instanceof JsonArray) {
            for (JsonElement element : (JsonArray) chats) {
                JsonObject chat = element.getAsJsonObject();
                String owner = chat.has("owner") ? chat.get("owner").getAsString() : userAddress;
                String topic = chat.has("topic") ? chat.get("topic").getAsString() : null;
                ChatStore.ChatRecord record = store.createChat(topic == null, topic, owner, orgOf(owner));
                for (JsonElement member : array(chat, "members")) {
                    store.invite(record, member.getAsString(), orgOf(member.getAsString()), Chat.MemberAccessType.EDITOR);
                    record.members.get(member.getAsString()).accepted = true;
                }
                for (JsonElement file : array(chat, "files")) {
                    store.addFeed(record, file.getAsString(), owner);
                }
            }
        }
    }

    /** POST binder {"name", "tags": [{"name", "value"}]}: a group chat the user owns. */
    JsonObject createBinder(String body) {
        JsonObject binder = JsonParser.parseString(body).getAsJsonObject();
        String name = binder.has("name") ? binder.get("name").getAsString() : "";
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record;
        synchronized (store) {
            record = store.createChat(false, name, userAddress, orgId);
            for (JsonElement tag : array(binder, "tags")) {
                record.tags.put(tag.getAsJsonObject().get("name").getAsString(), tag.getAsJsonObject().get("value").getAsString());
            }
        }
        store.changed(record, ChatStore.CREATED);
        long now = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("id", record.id);
        data.addProperty("name", name);
        data.addProperty("revision", 1);
        data.addProperty("created_time", now);
        data.addProperty("updated_time", now);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /**
     * POST {binderId}/addteamuser or inviteteamuser {"users": [{"user": {"unique_id" | "email" |
     * "phone_number"}}]}: the users become members (editors) of the user's chat; false for a chat
     * the user is not in.
     */
    boolean addUsers(String binderId, String body) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record;
        synchronized (store) {
            record = store.findFor(binderId, userAddress);
            if (record == null) {
                return false;
            }
            for (JsonElement user : array(JsonParser.parseString(body).getAsJsonObject(), "users")) {
                JsonObject u = user.getAsJsonObject().getAsJsonObject("user");
                String id = u.has("unique_id") ? u.get("unique_id").getAsString()
                        : u.has("email") ? u.get("email").getAsString() : u.get("phone_number").getAsString();
                store.invite(record, id, orgOf(id), Chat.MemberAccessType.EDITOR);
            }
        }
        store.changed(record, ChatStore.UPDATED);
        return true;
    }

    /** GET {conferenceId}/webmeet: the conference's web meet, started on first ask. */
    synchronized JsonObject webMeet(String conferenceId) {
        String meetId = webMeets.get(conferenceId);
        if (meetId == null) {
            meetId = "meet-" + (webMeets.size() + 1);
            webMeets.put(conferenceId, meetId);
            ChatStore.getInstance().addMeet(meetId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("meet_id", meetId);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "RESPONSE_SUCCESS");
        reply.add("data", data);
        return reply;
    }

    private String orgOf(String uniqueId) {
        String domain = uniqueId.substring(uniqueId.lastIndexOf('@') + 1);
        return linkedOrgs.containsKey(domain) ? linkedOrgs.get(domain) : orgId;
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.get(key) instanceof JsonArray ? json.getAsJsonArray(key) : new JsonArray();
    }
}
