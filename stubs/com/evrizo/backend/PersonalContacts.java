// Stand-in for the app's backend server, which can't be had: the user's personal contacts and removing buddy-list entries.
package com.evrizo.backend;

import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Personal contacts live in the server's directory and buddy list like the others, with type
 * "PERSONAL" and an id "personal-N@domain"; their vCard is made of what they were created with.
 * <ul>
 * <li>POST /api/personal_contacts/user/{domain}/{user} with {"firstName","lastName","company","email",
 * "phoneNumbers":[{"phoneNumber","type"}]}: creates one, answers 201 {"contact":{..}}; 400 without any
 * name</li>
 * <li>DELETE /api/personal_contacts/user/{domain}/{user}/{contact id}: deletes a personal contact</li>
 * <li>DELETE /api/buddy_list/{domain}/{user}/{contact id}: takes a contact off the buddy list</li>
 * </ul>
 * A DELETE of an unknown entry answers 404.
 */
final class PersonalContacts {

    private final String domain;
    private final Map<String, JsonObject> contacts;
    private final Set<String> buddyList;
    private final JsonObject vcards;
    private int created;

    PersonalContacts(String domain, Map<String, JsonObject> contacts, Set<String> buddyList, JsonObject vcards) {
        this.domain = domain;
        this.contacts = contacts;
        this.buddyList = buddyList;
        this.vcards = vcards;
    }

    /** Serves one request; puts the answer into reply and returns the status. */
    synchronized int serve(String method, boolean buddyListEntry, String contactId, String body, JsonObject reply) {
        if ("DELETE".equals(method) && contactId != null) {
            boolean personal = contacts.containsKey(contactId) && "PERSONAL".equals(text(contacts.get(contactId), "type"));
            if (buddyListEntry ? !buddyList.remove(contactId) : !personal) {
                reply.addProperty("error", "unknownContact");
                return 404;
            }
            if (!buddyListEntry) {
                buddyList.remove(contactId);
                contacts.remove(contactId);
                vcards.remove(contactId);
            }
            return 200;
        }
        if ("POST".equals(method) && contactId == null && !buddyListEntry) {
            JsonObject form = JsonParser.parseString(body).getAsJsonObject();
            String first = text(form, "firstName");
            String last = text(form, "lastName");
            if (empty(first) && empty(last)) {
                reply.addProperty("error", "invalidName");
                return 400;
            }
            JsonObject contact = new JsonObject();
            contact.addProperty("id", "personal-" + (++created) + "@" + domain);
            copy(form, contact, "firstName", "lastName", "company");
            JsonArray tels = new JsonArray();
            if (form.get("phoneNumbers") instanceof JsonArray) {
                for (JsonElement number : form.getAsJsonArray("phoneNumbers")) {
                    JsonObject phone = number.getAsJsonObject();
                    if (!contact.has("phoneNumber")) {
                        contact.addProperty("phoneNumber", text(phone, "phoneNumber"));
                    }
                    JsonObject tel = new JsonObject();
                    tel.addProperty("value", text(phone, "phoneNumber"));
                    JsonArray types = new JsonArray();
                    for (String type : String.valueOf(text(phone, "type")).split(",")) {
                        JsonObject resource = new JsonObject();
                        resource.addProperty("resource", type.trim().toLowerCase());
                        types.add(resource);
                    }
                    tel.add("type", types);
                    tels.add(tel);
                }
            }
            contact.addProperty("type", "PERSONAL");
            JsonObject description = new JsonObject();
            description.addProperty("FN", ((empty(first) ? "" : first) + " " + (empty(last) ? "" : last)).trim());
            JsonObject names = new JsonObject();
            copy(form, names, "lastName", "firstName");
            names.add("Family", names.remove("lastName"));
            names.add("Given", names.remove("firstName"));
            description.add("N", names);
            if (!empty(text(form, "company"))) {
                JsonObject org = new JsonObject();
                org.addProperty("Orgname", text(form, "company"));
                description.add("ORG", org);
            }
            if (!empty(text(form, "email"))) {
                JsonObject email = new JsonObject();
                email.addProperty("value", text(form, "email"));
                description.add("EMAIL", email);
            }
            description.add("TEL", tels);
            JsonObject vcard = new JsonObject();
            vcard.add("Description", description);
            String id = text(contact, "id");
            contacts.put(id, contact);
            buddyList.add(id);
            vcards.add(id, vcard);
            reply.add("contact", contact.deepCopy());
            return 201;
        }
        reply.addProperty("error", "methodNotAllowed");
        return 405;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (!empty(text(from, key))) {
                to.addProperty(key, text(from, key));
            }
        }
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
