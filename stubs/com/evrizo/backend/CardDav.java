// Stand-in for the app's backend server, which can't be had: the users' CardDAV address book (RFC 6352) made of the directory's contacts and vCards.
package com.evrizo.backend;

import java.util.Collection;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Answers an addressbook-query REPORT on /carddav/{domain}/{user}/ with a 207 multistatus: one
 * response per directory contact, its href ({book}{contact id}.vcf), its etag (the contact's
 * vcardVersion) and its address data, a vCard 3.0 made of the data file's vcard of the contact
 * (FN, N, ORG, EMAIL, TEL) or, without one, of the contact's name, company and number.
 */
final class CardDav {

    private CardDav() {
    }

    static String multistatus(String book, Collection<JsonObject> contacts, JsonObject vcards) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\">\n");
        String base = book.endsWith("/") ? book : book + "/";
        for (JsonObject contact : contacts) {
            String id = text(contact, "id");
            String version = text(contact, "vcardVersion");
            xml.append("<D:response><D:href>").append(escape(base + id + ".vcf")).append("</D:href><D:propstat><D:prop>")
                    .append("<D:getetag>\"").append(escape(version != null ? version : "0")).append("\"</D:getetag>")
                    .append("<C:address-data>").append(escape(vcard(contact, vcards.get(id)))).append("</C:address-data>")
                    .append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
        }
        return xml.append("</D:multistatus>\n").toString();
    }

    private static String vcard(JsonObject contact, JsonElement vcard) {
        String first = text(contact, "firstName");
        String last = text(contact, "lastName");
        String fn = text(contact, "displayName");
        if (fn == null) {
            fn = ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
        }
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\nUID:").append(value(text(contact, "id"))).append("\r\n");
        JsonObject description = vcard instanceof JsonObject ? object((JsonObject) vcard, "Description") : null;
        if (description == null) {
            card.append("FN:").append(value(fn)).append("\r\nN:").append(value(last)).append(';').append(value(first)).append(";;;\r\n");
            if (text(contact, "company") != null) {
                card.append("ORG:").append(value(text(contact, "company"))).append("\r\n");
            }
            if (text(contact, "phoneNumber") != null) {
                card.append("TEL;TYPE=work:").append(value(text(contact, "phoneNumber"))).append("\r\n");
            }
        } else {
            JsonObject n = object(description, "N");
            JsonObject org = object(description, "ORG");
            card.append("FN:").append(value(text(description, "FN") != null ? text(description, "FN") : fn)).append("\r\n");
            card.append("N:").append(value(n != null ? text(n, "Family") : last)).append(';')
                    .append(value(n != null ? text(n, "Given") : first)).append(";;;\r\n");
            if (org != null) {
                card.append("ORG:").append(value(text(org, "Orgname")));
                if (text(org, "Orgunit") != null) {
                    card.append(';').append(value(text(org, "Orgunit")));
                }
                card.append("\r\n");
            }
            for (JsonObject email : objects(description.get("EMAIL"))) {
                card.append("EMAIL;TYPE=").append(type(email)).append(':').append(value(text(email, "value"))).append("\r\n");
            }
            for (JsonObject tel : objects(description.get("TEL"))) {
                card.append("TEL;TYPE=").append(type(tel)).append(':').append(value(text(tel, "value"))).append("\r\n");
            }
        }
        return card.append("END:VCARD\r\n").toString();
    }

    /** The first type resource of a vcard EMAIL or TEL ({"type": {"resource"}} or [{"resource"}]), "work" without one. */
    private static String type(JsonObject property) {
        for (JsonObject type : objects(property.get("type"))) {
            if (text(type, "resource") != null) {
                return text(type, "resource");
            }
        }
        return "work";
    }

    /** One object or an array of them. */
    private static JsonObject[] objects(JsonElement element) {
        if (element instanceof JsonObject) {
            return new JsonObject[] {(JsonObject) element};
        }
        if (!(element instanceof JsonArray)) {
            return new JsonObject[0];
        }
        JsonArray array = (JsonArray) element;
        JsonObject[] objects = new JsonObject[array.size()];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = array.get(i).isJsonObject() ? array.get(i).getAsJsonObject() : new JsonObject();
        }
        return objects;
    }

    private static JsonObject object(JsonObject json, String key) {
        return json.get(key) instanceof JsonObject ? json.getAsJsonObject(key) : null;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /** A vCard text value: backslash, comma and semicolon escaped. */
    private static String value(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
