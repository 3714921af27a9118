// Stand-in for the app's backend server, which can't be had: one user's presence as the stand-in server stores it.
package com.evrizo.backend;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.google.gson.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Activity (id, expiration, available), note and role of one user. A PUT body
 * {@code <presence><activity><id/><expiration/><available/></activity><note/><role/></presence>}
 * changes only what it carries; an element missing, empty or holding the text "null" (what the
 * app writes for an unset value) keeps the stored value, except that an empty note or role clears
 * it. A new activity id starts with expiration "never" unless one is given. An expiration is
 * "never" or yyyy-MM-dd'T'HH:mm:ss'Z' (UTC); once it has passed, the default activity is back.
 * The diversion (the number calls are diverted to, none at first) is set by applyDiversion.
 */
final class Presence {

    static final String NEVER = "never";

    private final String defaultActivity;
    private final boolean defaultAvailable;
    private String activityId;
    private String expiration = NEVER;
    private boolean available;
    private String note;
    private String role;
    private String diversion;

    Presence(String defaultActivity, boolean defaultAvailable) {
        this.defaultActivity = defaultActivity;
        this.defaultAvailable = defaultAvailable;
        this.activityId = defaultActivity;
        this.available = defaultAvailable;
    }

    /** Starts with the given note and role (null for none) too, as a data file's contact gives them. */
    Presence(String defaultActivity, boolean defaultAvailable, String note, String role) {
        this(defaultActivity, defaultAvailable);
        this.note = note;
        this.role = role;
    }

    /**
     * Applies a PUT body. Returns null when applied, else a validation code; then nothing changed.
     *
     * @param activities the known activity ids and their default "available" flag
     * @param roles the known role ids
     */
    synchronized String update(String xml, Map<String, Boolean> activities, Set<String> roles) {
        Element root = parseXml(xml);
        if (root == null || !"presence".equals(name(root))) {
            return "invalidPresence";
        }
        String newId = null;
        String newExpiration = null;
        String newAvailable = null;
        String newNote = null;
        String newRole = null;
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            if ("activity".equals(name(n))) {
                for (Node a = n.getFirstChild(); a != null; a = a.getNextSibling()) {
                    if ("id".equals(name(a))) {
                        newId = given(a);
                    } else if ("expiration".equals(name(a))) {
                        newExpiration = given(a);
                    } else if ("available".equals(name(a))) {
                        newAvailable = given(a);
                    }
                }
            } else if ("note".equals(name(n))) {
                newNote = n.getTextContent();
            } else if ("role".equals(name(n))) {
                String text = n.getTextContent().trim();
                newRole = "null".equals(text) ? null : text;
            }
        }
        if (newId != null && !activities.containsKey(newId)) {
            return "unknownActivity";
        }
        if (newExpiration != null && !NEVER.equals(newExpiration) && parseIso(newExpiration) == null) {
            return "invalidExpiration";
        }
        if (newAvailable != null && !"true".equals(newAvailable) && !"false".equals(newAvailable)) {
            return "invalidAvailable";
        }
        if (newRole != null && !newRole.isEmpty() && !roles.contains(newRole)) {
            return "unknownRole";
        }
        if (newId != null) {
            activityId = newId;
            expiration = NEVER;
            available = activities.get(newId);
        }
        if (newExpiration != null) {
            expiration = newExpiration;
        }
        if (newAvailable != null) {
            available = Boolean.parseBoolean(newAvailable);
        }
        if (newNote != null) {
            note = newNote;
        }
        if (newRole != null) {
            role = newRole.isEmpty() ? null : newRole;
        }
        return null;
    }

    /** Diverts to the number the current activity has in diversions (none when it has none there). */
    synchronized void applyDiversion(Map<String, String> diversions) {
        diversion = diversions.get(activityId);
    }

    /**
     * {"presence":{"activity":{"id":..,"expiration":..,"available":..},"note":..,"role":..,
     * "diversion":..}}; note, role and diversion are left out while unset.
     */
    synchronized JsonObject toJson() {
        if (!NEVER.equals(expiration)) {
            Date end = parseIso(expiration);
            if (end == null || end.getTime() <= System.currentTimeMillis()) {
                activityId = defaultActivity;
                available = defaultAvailable;
                expiration = NEVER;
            }
        }
        JsonObject activity = new JsonObject();
        activity.addProperty("id", activityId);
        activity.addProperty("expiration", expiration);
        activity.addProperty("available", available);
        JsonObject presence = new JsonObject();
        presence.add("activity", activity);
        if (note != null) {
            presence.addProperty("note", note);
        }
        if (role != null) {
            presence.addProperty("role", role);
        }
        if (diversion != null) {
            presence.addProperty("diversion", diversion);
        }
        JsonObject json = new JsonObject();
        json.add("presence", presence);
        return json;
    }

    private static String name(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /** The element's text, or null when it is empty or "null". */
    private static String given(Node n) {
        String text = n.getTextContent().trim();
        return text.isEmpty() || "null".equals(text) ? null : text;
    }

    private static Element parseXml(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            return builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** yyyy-MM-dd'T'HH:mm:ss'Z' in UTC, strict: the form the server writes and reads times in. */
    static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    static Date parseIso(String text) {
        try {
            return isoFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
