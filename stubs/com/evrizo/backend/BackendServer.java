// Stand-in for the app's backend server, which can't be had: a small HTTP server on 127.0.0.1 with in-memory state.
package com.evrizo.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the app's server api from one user-config data file (JSON: {"ticket": .., "mobileconfig":
 * {..}, "contacts": [contact..], "buddyList": [contact id..], "vcards": {contact id: vcard},
 * "communicationLog": [history item..], "collaborationCredentials": {..}, "collaborationChats": [..]}), read at start. Every
 * request must carry the data file's ticket as query parameter "t", else it is answered 403. The
 * {domain}/{user} of a path must be the served user's, else it is answered 404. Endpoints:
 * <ul>
 * <li>GET /api/mobile/config/?t=..&jsonver=2&lang=.. (server 3.5+) and
 * GET /api/config/user/{domain}/{user}?t=.. (server 3.4): {"mobileconfig": the data file's mobileconfig}</li>
 * <li>GET and PUT /api/contacts/info/{domain}/{user@domain}/presence?t=..: see {@link Presence}; a
 * data file contact starts in its own presence</li>
 * <li>GET /api/contacts/info/{domain}/{contact id}: {"contact":{"id","firstName","lastName",
 * "displayName","company","phoneNumber"},"vcard":{"Description":{..}}}, the vcard of "vcards" or
 * one made of the contact's name, company and number</li>
 * <li>GET /api/contacts/info/{domain}/{contact id}/avatar[?ver=..]: a small PNG for a contact with an
 * imageVersion, else 404</li>
 * <li>GET /api/buddy_list/{domain}/{user}: {"contact":[the contacts of "buddyList"]}</li>
 * <li>GET /api/contacts/list/{domain}/{user}?query=q[&dontIncludeFnrs=true]: {"query":q,"contact":[the
 * contacts whose name or number holds q, any case]}</li>
 * <li>GET /api/communicationlog/{domain}/{user}[?limit=&itemType=..&since=&olderThan=]:
 * {"communicationLog":{"flushCache":false,"generatedAt":..,"hintCount":..,"historyItems":[..]}},
 * the newest items with itemId above since and below olderThan, of the given item types, at most
 * limit, oldest first</li>
 * <li>DELETE and PUT /api/communicationlog/{domain}/{user}[/{itemId}][?untilItemId=&itemType=..]: see
 * {@link CommunicationLogEdits}; 400 when nothing matched</li>
 * <li>POST /api/calls/{domain}/{user}/callback?destination=..: stores the callback request;
 * GET lists them: {"callbacks":[{"destination":..}]}</li>
 * <li>GET /api/collaboration/{domain}/{user}/credentials: the data file's collaborationCredentials,
 * 404 when it has none</li>
 * <li>GET and PUT /api/contacts/info/{domain}/{contact id}/rights?t=..: the rights the user gives a
 * data file contact, see {@link PresenceRights}</li>
 * <li>PUT of the user's presence with forcePremappedDiversion=true and an activity: the presence's
 * "diversion" becomes the activity's number in the data file's "activityDiversions" ({activity id:
 * number}; none when it has no number there)</li>
 * <li>GET /api/call/recording/{domain}/{user}/list: {"recordings":[..]}, the live recordings of the
 * data file's "callRecordings"; POST /api/call/recording/{domain}/{user}/update/{id}?action=..
 * pauses, resumes, saves or discards one (409 while a change is under way): see {@link CallRecordings}</li>
 * <li>GET /api/user/acd-attendant-group/{domain}/{user}: {"acdAttendantGroups":{"groups":[..]}}, the
 * user's groups of the data file's "groups" with their agents, the user's roles and a statistic</li>
 * <li>GET /api/user/distgroup/{domain}/{user}/calllog[/assigned][/{groupId}][?callerNumber=&itemType=&olderThan=&limit=]:
 * {"callLogItem":[..],"hintCount",..}, the call log of one or all of the user's groups, newest
 * first: see {@link Groups}</li>
 * <li>/api/event/v1/: the user's events, see {@link Events}: GET the list {"events":[..]}, POST an
 * event to create it (400 {"field":[..]} when invalid); GET and DELETE {id}; GET {id}/webmeet
 * {"code":"RESPONSE_SUCCESS","data":{"id":meet id}}; POST {id}/webmeet/start {"user":..} (the
 * list); POST {id}/callback {"number","displayName","muted"}; GET ?callbacks=true lists the
 * callback requests</li>
 * <li>POST /mcc/eventchannel?t=..&(device=..|id=..): the event channel's long poll, see {@link EventChannelHub}
 * (410 for an unknown session)</li>
 * <li>POST /api/calls/{domain}/{user}/transfer?transferType=BLIND_TRANSFER|ATTENDED_TRANSFER&destination=..:
 * {"transferId":{"id":..}}, 400 {"field":[{"code":..}]} when one is live; GET .../transfer: the live
 * (attended) transfer, 404 when none; DELETE .../transfer/{id}: cancels it, 404 for another id; see
 * {@link CallTransfers}</li>
 * <li>GET /api/user/line/{domain}/{user}: {"lines":[the data file's "userLines"]}; GET .../status: the
 * active line (the outbound caller ID), 404 when none; POST .../status {"groupId","type"}: makes that
 * line the active one, 400 when there is none; see {@link UserLines}</li>
 * <li>POST /api/personal_contacts/user/{domain}/{user}, DELETE .../{contact id} and
 * DELETE /api/buddy_list/{domain}/{user}/{contact id}: see {@link PersonalContacts}</li>
 * <li>POST /api/collaboration/{domain}/{user}/binder {"name","tags":[{"name","value"}]}: a new group
 * chat the user owns, {"data":{"id","name","revision","created_time","updated_time"}}; POST
 * .../{binderId}/addteamuser and .../{binderId}/inviteteamuser {"users":[{"user":{"unique_id"|"email"|
 * "phone_number"}}]}: its new members, {} (404 for a chat the user is not in); see {@link Collaboration},
 * which also starts the chat SDK stand-in with the data file's "collaborationChats"</li>
 * <li>GET /api/conference/{domain}/{user}/{conference id}/webmeet: the conference's web meet,
 * {"code":"RESPONSE_SUCCESS","data":{"meet_id":..}}</li>
 * <li>DELETE /api/calls/{callId}/mvoip/sip-instances/{instance}: the device (SIP instance) rejects
 * the pushed call, recorded; GET /api/calls/rejected lists them: see {@link RejectedCalls}</li>
 * <li>REPORT /carddav/{domain}/{user}/ (an addressbook-query): 207 multistatus of the directory's
 * vCards, see {@link CardDav}; the mobileconfig's cardDAVUrl, when a path, is served as this
 * address book's URL on this server, with the ticket</li>
 * <li>PUT /api/user/info/{domain}/{user}/photo (image/jpeg): stores the user's photo, which the
 * avatar endpoint serves for user@domain from then on, see {@link UserPhotos}</li>
 * </ul>
 * A contact is served as the data file gives it, with the stored presence (plus the file's "idle").
 * Usage: {@code BackendServer server = BackendServer.start(0);} then the ServerAddress preference is
 * {@code server.getBaseUrl()} and the Ticket preference {@code server.getTicket()}.
 */
public class BackendServer {

    /** The default data file: user "alice" in "example.test", ticket "T0K3N", every feature on. */
    public static final String DEFAULT_CONFIG = "user-config.json";
    /** Same user with conference, collaboration, groups, VoIP and the other tab features off. */
    public static final String BASIC_CONFIG = "user-config-basic.json";
    /** Same user with the meetings tab: conferenceEnhanced on, collaboration off, rooms on. */
    public static final String MEETINGS_CONFIG = "user-config-meetings.json";

    private static final Pattern MOBILE_CONFIG = Pattern.compile("/api/mobile/config/?");
    private static final Pattern USER_CONFIG = Pattern.compile("/api/config/user/([^/]+)/([^/]+)/?");
    private static final Pattern PRESENCE = Pattern.compile("/api/contacts/info/([^/]+)/([^/]+)/presence/?");
    private static final Pattern AVATAR = Pattern.compile("/api/contacts/info/([^/]+)/([^/]+)/avatar/?");
    private static final Pattern CONTACT_INFO = Pattern.compile("/api/contacts/info/([^/]+)/([^/]+)/?");
    private static final Pattern BUDDY_LIST = Pattern.compile("/api/buddy_list/([^/]+)/([^/]+)/?");
    private static final Pattern CONTACT_LIST = Pattern.compile("/api/contacts/list/([^/]+)/([^/]+)/?");
    private static final Pattern COMMUNICATION_LOG = Pattern.compile("/api/communicationlog/([^/]+)/([^/]+)/?");
    private static final Pattern CALLBACK = Pattern.compile("/api/calls/([^/]+)/([^/]+)/callback/?");
    private static final Pattern CREDENTIALS = Pattern.compile("/api/collaboration/([^/]+)/([^/]+)/credentials/?");
    private static final Pattern RIGHTS = Pattern.compile("/api/contacts/info/([^/]+)/([^/]+)/rights/?");
    private static final Pattern GROUPS = Pattern.compile("/api/user/acd-attendant-group/([^/]+)/([^/]+)/?");
    private static final Pattern GROUP_CALL_LOG = Pattern.compile("/api/user/distgroup/([^/]+)/([^/]+)/calllog(/assigned)?(?:/([^/]+))?/?");
    private static final Pattern CALL_RECORDING = Pattern.compile("/api/call/recording/([^/]+)/([^/]+)/(?:list|update/([^/]+))/?");
    private static final Pattern EVENTS = Pattern.compile("/api/event/v1(?:/([^/]+)(/webmeet|/webmeet/start|/callback)?)?/?");
    private static final Pattern COMMUNICATION_LOG_ITEM = Pattern.compile("/api/communicationlog/([^/]+)/([^/]+)/(\\d+)/?");
    private static final Pattern EVENT_CHANNEL = Pattern.compile("/mcc/eventchannel/?");
    private static final Pattern TRANSFER = Pattern.compile("/api/calls/([^/]+)/([^/]+)/transfer(?:/([^/]+))?/?");
    private static final Pattern USER_LINE = Pattern.compile("/api/user/line/([^/]+)/([^/]+)(/status)?/?");
    private static final Pattern PERSONAL_CONTACTS = Pattern.compile("/api/(?:personal_contacts/user|buddy_list)/([^/]+)/([^/]+)(?:/([^/]+))?/?");
    private static final Pattern BINDER = Pattern.compile("/api/collaboration/([^/]+)/([^/]+)/binder/?");
    private static final Pattern BINDER_USERS = Pattern.compile("/api/collaboration/([^/]+)/([^/]+)/([^/]+)/(add|invite)teamuser/?");
    private static final Pattern WEB_MEET = Pattern.compile("/api/conference/([^/]+)/([^/]+)/([^/]+)/webmeet/?");
    private static final Pattern SIP_INSTANCE = Pattern.compile("/api/calls/([^/]+)/mvoip/sip-instances/([^/]+)/?");
    private static final Pattern REJECTED_CALLS = Pattern.compile("/api/calls/rejected/?");
    private static final Pattern USER_PHOTO = Pattern.compile("/api/user/info/([^/]+)/([^/]+)/photo/?");
    private static final Pattern CARDDAV = Pattern.compile("/carddav/([^/]+)/([^/]+)/?");

    /** Writes JSON as the server does: nulls kept, no HTML escaping. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject mobileConfig;
    private final String ticket;
    private final String domain;
    private final String userId;
    private final Map<String, Boolean> activities = new LinkedHashMap<String, Boolean>();
    private final Set<String> roles = new HashSet<String>();
    private final Map<String, Presence> presences = new HashMap<String, Presence>();
    /** The directory by contact id, in data file order. */
    private final Map<String, JsonObject> contacts = new LinkedHashMap<String, JsonObject>();
    private final Set<String> buddyList = new LinkedHashSet<String>();
    private final JsonObject vcards;
    /** History items ({kind: {"itemId",..}}), newest (highest itemId) first; served oldest first. */
    private final List<JsonObject> history = new ArrayList<JsonObject>();
    private final JsonObject credentials;
    private final List<String> callbacks = new ArrayList<String>();
    private final Map<String, PresenceRights> rights = new HashMap<String, PresenceRights>();
    private final Map<String, String> activityDiversions = new HashMap<String, String>();
    private final CallRecordings callRecordings;
    private final Groups groups;
    private final Events events;
    private final CommunicationLogEdits logEdits = new CommunicationLogEdits(history);
    private final EventChannelHub eventChannel;
    private final CallTransfers transfers = new CallTransfers();
    private final UserLines userLines;
    private final PersonalContacts personalContacts;
    private final Collaboration collaboration;
    private final RejectedCalls rejectedCalls = new RejectedCalls();
    private final UserPhotos photos = new UserPhotos();

    /** Starts with the default data file. Port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        return start(port, DEFAULT_CONFIG);
    }

    /**
     * Starts with the data file {@code config}: a class-path resource beside this class, else a
     * file of that name in the stubs folder (the source root holding this class), else a file path.
     */
    public static BackendServer start(int port, String config) throws IOException {
        return new BackendServer(port, readConfig(config));
    }

    private BackendServer(int port, String configText) throws IOException {
        JsonObject file = parseObject(configText);
        mobileConfig = object(file, "mobileconfig");
        if (mobileConfig == null) {
            throw new IOException("data file has no \"mobileconfig\" object");
        }
        ticket = String.valueOf(text(file, "ticket"));
        domain = String.valueOf(text(mobileConfig, "domain"));
        userId = String.valueOf(text(mobileConfig, "userId"));
        JsonObject userConfig = object(mobileConfig, "userconfig");
        if (userConfig != null) {
            for (JsonObject activity : list(userConfig.get("activities"))) {
                activities.put(String.valueOf(text(activity, "id")), isTrue(activity.get("available")));
            }
            for (JsonObject role : list(userConfig.get("roles"))) {
                roles.add(String.valueOf(text(role, "id")));
            }
        }
        for (JsonObject contact : list(file.get("contacts"))) {
            String id = text(contact, "id");
            contacts.put(id, contact);
            JsonObject presence = object(contact, "presence");
            JsonObject activity = presence != null ? object(presence, "activity") : null;
            if (activity != null) {
                presences.put(id, new Presence(text(activity, "id"), isTrue(activity.get("available")),
                        text(presence, "note"), text(presence, "role")));
            }
        }
        if (file.get("buddyList") instanceof JsonArray) {
            for (JsonElement id : file.getAsJsonArray("buddyList")) {
                buddyList.add(id.getAsString());
            }
        }
        JsonObject fileVcards = object(file, "vcards");
        vcards = fileVcards != null ? fileVcards : new JsonObject();
        history.addAll(list(file.get("communicationLog")));
        Collections.sort(history, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(itemId(b), itemId(a));
            }
        });
        eventChannel = new EventChannelHub(userId + "@" + domain);
        JsonObject fileCredentials = object(file, "collaborationCredentials");
        credentials = fileCredentials != null && fileCredentials.size() > 0 ? fileCredentials : null;
        JsonObject diversions = object(file, "activityDiversions");
        for (String activity : diversions != null ? diversions.keySet() : Collections.<String>emptySet()) {
            activityDiversions.put(activity, text(diversions, activity));
        }
        callRecordings = new CallRecordings(file);
        groups = new Groups(file, domain, userId);
        JsonObject organizer = new JsonObject();
        organizer.addProperty("id", userId + "@" + domain);
        organizer.addProperty("firstName", text(mobileConfig, "displayName"));
        events = new Events(object(file, "events"), organizer, text(mobileConfig, "phoneNumber"));
        userLines = new UserLines(file.get("userLines"));
        personalContacts = new PersonalContacts(domain, contacts, buddyList, vcards);
        collaboration = new Collaboration(userId + "@" + domain, credentials, file.get("collaborationChats"));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the ServerAddress preference, e.g. "http://127.0.0.1:41234". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The ticket (query parameter "t") the server accepts. */
    public String getTicket() {
        return ticket;
    }

    /** The communication log, to log a new item. */
    public CommunicationLogEdits getCommunicationLog() {
        return logEdits;
    }

    /** The event channel, to deliver an IM message to the user and see the user's. */
    public EventChannelHub getEventChannel() {
        return eventChannel;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] raw = readBytes(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        Map<String, List<String>> params = query(exchange.getRequestURI().getRawQuery());
        if (!ticket.equals(param(params, "t"))) {
            // 403 rather than 401: a 401 without an authentication challenge makes some HTTP
            // clients throw instead of giving the app the status.
            replyJson(exchange, 403, error("invalidTicket"));
            return;
        }
        Matcher m;
        if (MOBILE_CONFIG.matcher(path).matches()) {
            if (isGet(exchange, method)) {
                replyJson(exchange, 200, config());
            }
        } else if ((m = USER_CONFIG.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (isGet(exchange, method)) {
                replyJson(exchange, 200, config());
            }
        } else if ((m = PRESENCE.matcher(path)).matches()) {
            Presence presence = presence(m.group(1), m.group(2));
            if (presence == null) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if ("PUT".equals(method)) {
                String code = presence.update(body, activities, roles);
                if (code == null && "true".equals(param(params, "forcePremappedDiversion"))) {
                    presence.applyDiversion(activityDiversions);
                }
                if (code != null) {
                    JsonObject field = new JsonObject();
                    field.addProperty("code", code);
                    replyJson(exchange, 400, wrap("validationResult", wrap("field", field)));
                } else {
                    replyJson(exchange, 200, presence.toJson());
                }
            } else if (isGet(exchange, method)) {
                replyJson(exchange, 200, presence.toJson());
            }
        } else if ((m = AVATAR.matcher(path)).matches() && domain.equals(m.group(1)) && photos.get(m.group(2)) != null) {
            if (isGet(exchange, method)) {
                reply(exchange, 200, "image/jpeg", photos.get(m.group(2)));
            }
        } else if ((m = AVATAR.matcher(path)).matches()) {
            JsonObject contact = domain.equals(m.group(1)) ? contacts.get(m.group(2)) : null;
            if (contact == null || text(contact, "imageVersion") == null || text(contact, "imageVersion").isEmpty()) {
                replyJson(exchange, 404, error("noAvatar"));
            } else if (isGet(exchange, method)) {
                reply(exchange, 200, "image/png", avatar(m.group(2).hashCode()));
            }
        } else if ((m = CONTACT_INFO.matcher(path)).matches()) {
            JsonObject contact = domain.equals(m.group(1)) ? contacts.get(m.group(2)) : null;
            if (contact == null) {
                replyJson(exchange, 404, error("unknownContact"));
            } else if (isGet(exchange, method)) {
                replyJson(exchange, 200, contactInfo(contact));
            }
        } else if ((m = BUDDY_LIST.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (isGet(exchange, method)) {
                JsonArray list = new JsonArray();
                for (String id : buddyList) {
                    if (contacts.containsKey(id)) {
                        list.add(contactJson(contacts.get(id)));
                    }
                }
                replyJson(exchange, 200, wrap("contact", list));
            }
        } else if ((m = CONTACT_LIST.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (isGet(exchange, method)) {
                replyJson(exchange, 200, search(param(params, "query")));
            }
        } else if ((m = COMMUNICATION_LOG.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if ("DELETE".equals(method) || "PUT".equals(method)) {
                editLog(exchange, method, null, params, body);
            } else if (isGet(exchange, method)) {
                try {
                    synchronized (history) {
                        replyJson(exchange, 200, communicationLog(params));
                    }
                } catch (NumberFormatException e) {
                    replyJson(exchange, 400, error("invalidParameter"));
                }
            }
        } else if ((m = CALLBACK.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if ("POST".equals(method)) {
                String destination = param(params, "destination");
                if (destination == null || destination.trim().isEmpty()) {
                    replyJson(exchange, 400, error("invalidDestination"));
                } else {
                    synchronized (callbacks) {
                        callbacks.add(destination);
                    }
                    replyJson(exchange, 200, callback(destination));
                }
            } else if (isGet(exchange, method)) {
                JsonArray list = new JsonArray();
                synchronized (callbacks) {
                    for (String destination : callbacks) {
                        list.add(callback(destination));
                    }
                }
                replyJson(exchange, 200, wrap("callbacks", list));
            }
        } else if ((m = CREDENTIALS.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (credentials == null) {
                replyJson(exchange, 404, error("collaborationOff"));
            } else if (isGet(exchange, method)) {
                replyJson(exchange, 200, credentials);
            }
        } else if ((m = RIGHTS.matcher(path)).matches()) {
            PresenceRights contactRights = presenceRights(m.group(1), m.group(2));
            if (contactRights == null) {
                replyJson(exchange, 404, error("unknownContact"));
            } else if ("PUT".equals(method)) {
                String code;
                try {
                    code = contactRights.update(parseObject(body));
                } catch (IOException | RuntimeException e) {
                    code = "invalidRights";
                }
                replyJson(exchange, code == null ? 200 : 400, code == null ? contactRights.toJson() : error(code));
            } else if (isGet(exchange, method)) {
                replyJson(exchange, 200, contactRights.toJson());
            }
        } else if ((m = CALL_RECORDING.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (m.group(3) == null) {
                if (isGet(exchange, method)) {
                    replyJson(exchange, 200, callRecordings.list());
                }
            } else if ("POST".equals(method)) {
                Answer answer = callRecordings.update(m.group(3), param(params, "action"));
                replyJson(exchange, answer.status, answer.json);
            } else {
                replyJson(exchange, 405, error("methodNotAllowed"));
            }
        } else if ((m = GROUPS.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (isGet(exchange, method)) {
                replyJson(exchange, 200, groups.list());
            }
        } else if ((m = GROUP_CALL_LOG.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (isGet(exchange, method)) {
                try {
                    JsonObject log = groups.callLog(m.group(4), m.group(3) != null, param(params, "callerNumber"),
                            param(params, "itemType"), param(params, "olderThan"), param(params, "limit"));
                    replyJson(exchange, log != null ? 200 : 404, log != null ? log : error("unknownGroup"));
                } catch (NumberFormatException e) {
                    replyJson(exchange, 400, error("invalidParameter"));
                }
            }
        } else if ((m = EVENTS.matcher(path)).matches()) {
            Answer answer = events.serve(method, m.group(1), m.group(2), body, "true".equals(param(params, "callbacks")));
            replyJson(exchange, answer.status, answer.json);
        } else if ((m = COMMUNICATION_LOG_ITEM.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if ("DELETE".equals(method) || "PUT".equals(method)) {
                editLog(exchange, method, m.group(3), params, body);
            } else {
                replyJson(exchange, 405, error("methodNotAllowed"));
            }
        } else if (EVENT_CHANNEL.matcher(path).matches()) {
            String answer;
            if (!"POST".equals(method)) {
                replyJson(exchange, 405, error("methodNotAllowed"));
            } else if ((answer = eventChannel.poll(param(params, "id"), param(params, "device"), body)) == null) {
                replyJson(exchange, 410, error("unknownSession"));
            } else {
                reply(exchange, 200, EventChannelHub.CONTENT_TYPE, answer);
            }
        } else if ((m = TRANSFER.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (m.group(3) != null) {
                if ("DELETE".equals(method)) {
                    replyJson(exchange, transfers.cancel(m.group(3)) ? 200 : 404, new JsonObject());
                } else {
                    replyJson(exchange, 405, error("methodNotAllowed"));
                }
            } else if ("POST".equals(method)) {
                JsonObject answer = transfers.create(param(params, "transferType"), param(params, "destination"));
                replyJson(exchange, answer.has("field") ? 400 : 200, answer);
            } else if (isGet(exchange, method)) {
                JsonObject live = transfers.get();
                replyJson(exchange, live != null ? 200 : 404, live != null ? live : error("noTransfer"));
            }
        } else if ((m = USER_LINE.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (m.group(3) == null) {
                if (isGet(exchange, method)) {
                    replyJson(exchange, 200, userLines.list());
                }
            } else if ("POST".equals(method)) {
                JsonObject line = null;
                try {
                    line = userLines.setStatus(parseObject(body));
                } catch (IOException | RuntimeException e) {
                    // not one JSON object: no line
                }
                replyJson(exchange, line != null ? 200 : 400, line != null ? line : error("unknownLine"));
            } else if (isGet(exchange, method)) {
                JsonObject line = userLines.status();
                replyJson(exchange, line != null ? 200 : 404, line != null ? line : error("noActiveLine"));
            }
        } else if ((m = PERSONAL_CONTACTS.matcher(path)).matches()) {
            JsonObject answer = error("unknownUser");
            int status = isUser(m) ? personalContacts.serve(method, path.startsWith("/api/buddy_list"), m.group(3), body, answer = new JsonObject()) : 404;
            replyJson(exchange, status, answer);
        } else if ((m = BINDER.matcher(path)).matches() && isUser(m) && "POST".equals(method)) {
            replyJson(exchange, 200, collaboration.createBinder(body));
        } else if ((m = BINDER_USERS.matcher(path)).matches() && isUser(m) && "POST".equals(method)) {
            replyJson(exchange, collaboration.addUsers(m.group(3), body) ? 200 : 404, new JsonObject());
        } else if ((m = WEB_MEET.matcher(path)).matches() && isUser(m)) {
            if (isGet(exchange, method)) {
                replyJson(exchange, 200, collaboration.webMeet(m.group(3)));
            }
        } else if ((m = SIP_INSTANCE.matcher(path)).matches() && "DELETE".equals(method)) {
            rejectedCalls.reject(m.group(1), m.group(2));
            replyJson(exchange, 200, new JsonObject());
        } else if (REJECTED_CALLS.matcher(path).matches()) {
            if (isGet(exchange, method)) {
                replyJson(exchange, 200, rejectedCalls.toJson());
            }
        } else if ((m = CARDDAV.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (!"REPORT".equals(method)) {
                replyJson(exchange, 405, error("methodNotAllowed"));
            } else {
                reply(exchange, 207, "application/xml; charset=utf-8", CardDav.multistatus(path, contacts.values(), vcards));
            }
        } else if ((m = USER_PHOTO.matcher(path)).matches()) {
            if (!isUser(m)) {
                replyJson(exchange, 404, error("unknownUser"));
            } else if (!"PUT".equals(method)) {
                replyJson(exchange, 405, error("methodNotAllowed"));
            } else {
                photos.put(m.group(2) + "@" + m.group(1), raw);
                replyJson(exchange, 200, new JsonObject());
            }
        } else {
            replyJson(exchange, 404, error("notFound"));
        }
    }

    /** DELETE or PUT of the communication log (itemId null: up to untilItemId). */
    private void editLog(HttpExchange exchange, String method, String itemId, Map<String, List<String>> params, String body)
            throws IOException {
        boolean changed;
        try {
            changed = "DELETE".equals(method) ? logEdits.delete(itemId, param(params, "untilItemId"), params.get("itemType"))
                    : logEdits.update(itemId, param(params, "untilItemId"), body);
        } catch (RuntimeException e) {
            changed = false;
        }
        replyJson(exchange, changed ? 200 : 400, changed ? new JsonObject() : error("invalidParameter"));
    }

    private JsonObject config() {
        String cardDav = text(mobileConfig, "cardDAVUrl");
        if (cardDav != null && cardDav.startsWith("/")) {
            JsonObject served = mobileConfig.deepCopy();
            served.addProperty("cardDAVUrl", getBaseUrl() + cardDav + "?t=" + ticket);
            return wrap("mobileconfig", served);
        }
        return wrap("mobileconfig", mobileConfig);
    }

    /** Whether a path's {domain}/{user} (groups 1 and 2) are the served user's. */
    private boolean isUser(Matcher m) {
        return domain.equals(m.group(1)) && userId.equals(m.group(2));
    }

    /** A directory contact as served: the data file's, with the stored presence and the file's "idle". */
    private JsonObject contactJson(JsonObject contact) {
        JsonObject json = contact.deepCopy();
        Presence presence = presence(domain, text(contact, "id"));
        if (presence != null) {
            JsonObject live = presence.toJson().getAsJsonObject("presence");
            JsonObject filePresence = object(contact, "presence");
            if (filePresence != null && filePresence.has("idle")) {
                live.add("idle", filePresence.get("idle"));
            }
            json.add("presence", live);
        }
        return json;
    }

    /** {"contact": profile, "vcard": the data file's vcard of the contact, else one made of the profile}. */
    private JsonObject contactInfo(JsonObject contact) {
        String id = text(contact, "id");
        String firstName = text(contact, "firstName");
        String lastName = text(contact, "lastName");
        String displayName = text(contact, "displayName");
        if (displayName == null) {
            displayName = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
        }
        JsonObject profile = new JsonObject();
        put(profile, "id", id);
        put(profile, "firstName", firstName);
        put(profile, "lastName", lastName);
        put(profile, "displayName", displayName);
        put(profile, "company", text(contact, "company"));
        put(profile, "phoneNumber", text(contact, "phoneNumber"));
        JsonObject vcard = object(vcards, id);
        if (vcard == null) {
            JsonObject description = new JsonObject();
            put(description, "FN", displayName);
            JsonObject names = new JsonObject();
            put(names, "Family", lastName);
            put(names, "Given", firstName);
            description.add("N", names);
            if (text(contact, "company") != null) {
                JsonObject org = new JsonObject();
                org.addProperty("Orgname", text(contact, "company"));
                description.add("ORG", org);
            }
            JsonArray tels = new JsonArray();
            if (text(contact, "phoneNumber") != null) {
                JsonObject tel = new JsonObject();
                tel.addProperty("value", text(contact, "phoneNumber"));
                JsonArray types = new JsonArray();
                JsonObject type = new JsonObject();
                type.addProperty("resource", "work");
                types.add(type);
                tel.add("type", types);
                tels.add(tel);
            }
            description.add("TEL", tels);
            vcard = wrap("Description", description);
        }
        JsonObject info = new JsonObject();
        info.add("contact", profile);
        info.add("vcard", vcard.deepCopy());
        return info;
    }

    /** {"query": q, "contact": [directory contacts whose name or number holds q, any case]}. */
    private JsonObject search(String query) {
        String q = query != null ? query.toLowerCase(Locale.ROOT) : "";
        JsonArray found = new JsonArray();
        for (JsonObject contact : contacts.values()) {
            String firstName = text(contact, "firstName");
            String lastName = text(contact, "lastName");
            String[] keys = {firstName, lastName, text(contact, "displayName"),
                    (firstName != null ? firstName : "") + " " + (lastName != null ? lastName : ""),
                    text(contact, "phoneNumber")};
            for (String key : keys) {
                if (key != null && key.toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(contactJson(contact));
                    break;
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("query", query != null ? query : "");
        result.add("contact", found);
        return result;
    }

    /**
     * The newest history items with itemId above "since" and below "olderThan", of the
     * "itemType"s (all when none), at most "limit", oldest first (a voicemail after the call it
     * stands for, as the app's parser reads them); hintCount counts the unseen missed calls no
     * voicemail stands for and the unplayed voicemails of the whole log.
     */
    private JsonObject communicationLog(Map<String, List<String>> params) {
        String since = param(params, "since");
        String olderThan = param(params, "olderThan");
        String limit = param(params, "limit");
        long sinceId = since != null && !since.isEmpty() ? Long.parseLong(since) : Long.MIN_VALUE;
        long olderThanId = olderThan != null && !olderThan.isEmpty() ? Long.parseLong(olderThan) : Long.MAX_VALUE;
        int max = limit != null && !limit.isEmpty() ? Integer.parseInt(limit) : Integer.MAX_VALUE;
        List<String> itemTypes = params.containsKey("itemType") ? params.get("itemType") : Collections.<String>emptyList();
        List<JsonObject> selected = new ArrayList<JsonObject>();
        Set<Long> voicemailCalls = new HashSet<Long>();
        for (JsonObject item : history) {
            JsonObject data = itemData(item);
            if ("VOICEMAIL".equals(text(data, "itemType")) && data.has("callItemId")) {
                voicemailCalls.add(data.get("callItemId").getAsLong());
            }
        }
        int hintCount = 0;
        for (JsonObject item : history) {
            JsonObject data = itemData(item);
            long id = itemId(item);
            if ("MISSED_CALL".equals(text(data, "itemType")) && !isTrue(data.get("isSeen")) && !voicemailCalls.contains(id)
                    || "VOICEMAIL".equals(text(data, "itemType")) && !isTrue(data.get("isPlayed"))) {
                hintCount++;
            }
            if (id > sinceId && id < olderThanId && selected.size() < max
                    && (itemTypes.isEmpty() || itemTypes.contains(text(data, "itemType")))) {
                selected.add(0, item.deepCopy());
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject item : selected) {
            items.add(item);
        }
        JsonObject log = new JsonObject();
        log.addProperty("flushCache", false);
        log.addProperty("generatedAt", Presence.isoFormat().format(new Date()));
        log.addProperty("hintCount", hintCount);
        log.add("historyItems", items);
        return wrap("communicationLog", log);
    }

    private static JsonObject callback(String destination) {
        JsonObject callback = new JsonObject();
        callback.addProperty("destination", destination);
        return callback;
    }

    /** The stored presence of user@domain in the served domain, created on first use. */
    private Presence presence(String pathDomain, String address) {
        int at = address.lastIndexOf('@');
        if (!domain.equals(pathDomain) || at <= 0 || !domain.equals(address.substring(at + 1))) {
            return null;
        }
        synchronized (presences) {
            Presence presence = presences.get(address);
            if (presence == null) {
                // Starts in the first available activity of the config (else its first one).
                String first = activities.isEmpty() ? null : activities.keySet().iterator().next();
                for (Map.Entry<String, Boolean> activity : activities.entrySet()) {
                    if (activity.getValue()) {
                        first = activity.getKey();
                        break;
                    }
                }
                presence = new Presence(first, first == null || activities.get(first));
                presences.put(address, presence);
            }
            return presence;
        }
    }

    /** The rights given to a data file contact of the served domain, created on first use; else null. */
    private PresenceRights presenceRights(String pathDomain, String contactId) {
        if (!domain.equals(pathDomain) || !contacts.containsKey(contactId)) {
            return null;
        }
        synchronized (rights) {
            if (!rights.containsKey(contactId)) {
                rights.put(contactId, new PresenceRights());
            }
            return rights.get(contactId);
        }
    }

    private boolean isGet(HttpExchange exchange, String method) throws IOException {
        if ("GET".equals(method)) {
            return true;
        }
        replyJson(exchange, 405, error("methodNotAllowed"));
        return false;
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        return error;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject json = new JsonObject();
        json.add(key, value);
        return json;
    }

    private static void replyJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", GSON.toJson(json));
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        reply(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The query parameters, each with its values in the order given. */
    private static Map<String, List<String>> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!params.containsKey(key)) {
                    params.put(key, new ArrayList<String>());
                }
                params.get(key).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The last value of a query parameter, or null. */
    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values != null ? values.get(values.size() - 1) : null;
    }

    /** Reads JSON text that must be one object, strictly (no lenient forms, no trailing text). */
    private static JsonObject parseObject(String text) throws IOException {
        JsonReader reader = new JsonReader(new StringReader(text));
        JsonElement value = GSON.getAdapter(JsonElement.class).read(reader);
        if (reader.peek() != JsonToken.END_DOCUMENT || !value.isJsonObject()) {
            throw new IOException("data file is not one JSON object");
        }
        return value.getAsJsonObject();
    }

    /** The objects of a JSON array (other elements left out); empty when value is no array. */
    static List<JsonObject> list(JsonElement value) {
        List<JsonObject> objects = new ArrayList<JsonObject>();
        if (value instanceof JsonArray) {
            for (JsonElement element : (JsonArray) value) {
                if (element.isJsonObject()) {
                    objects.add(element.getAsJsonObject());
                }
            }
        }
        return objects;
    }

    /** The member object, or null when missing or no object. */
    private static JsonObject object(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    /** The member as text, or null when missing, null or no primitive. */
    static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    static boolean isTrue(JsonElement value) {
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() && value.getAsBoolean();
    }

    /** Adds the text when it is not null. */
    private static void put(JsonObject json, String key, String value) {
        if (value != null) {
            json.addProperty(key, value);
        }
    }

    /** The data of a history item {kind: {..}}. */
    static JsonObject itemData(JsonObject item) {
        for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                return entry.getValue().getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    static long itemId(JsonObject item) {
        String id = text(itemData(item), "itemId");
        return id != null ? Long.parseLong(id) : 0;
    }

    /** An 8x8 PNG in one colour taken from seed: the avatar image. */
    private static byte[] avatar(int seed) throws IOException {
        int rgb = 0x404040 | (seed & 0xbfbfbf);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < 8; y++) {
            deflater.write(0); // filter type None
            for (int x = 0; x < 8; x++) {
                deflater.write(rgb >> 16 & 0xff);
                deflater.write(rgb >> 8 & 0xff);
                deflater.write(rgb & 0xff);
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(8); // width
        ihdr.writeInt(8); // height
        ihdr.write(new byte[] {8, 2, 0, 0, 0}); // 8 bit RGB, deflate, no filter set, no interlace
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static String readConfig(String config) throws IOException {
        InputStream resource = BackendServer.class.getResourceAsStream(config);
        if (resource != null) {
            return readBody(resource);
        }
        for (File file : new File[] {stubsFile(config), new File("stubs", config), new File(config)}) {
            if (file != null && file.isFile()) {
                return readFile(file);
            }
        }
        throw new IOException("data file not found: " + config);
    }

    /** {@code name} in the stubs folder, found from target/classes where this class is compiled. */
    private static File stubsFile(String name) {
        try {
            URL classes = BackendServer.class.getProtectionDomain().getCodeSource().getLocation();
            File project = new File(classes.toURI()).getParentFile().getParentFile();
            return new File(new File(project, "stubs"), name);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readFile(File file) throws IOException {
        return readBody(new FileInputStream(file));
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
