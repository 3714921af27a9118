// Stand-in for the backend's event channel (/mcc/eventchannel), which can't be had: a long-poll channel that
// holds each session's messages until a poll takes them, and carries the IM messages (MESSAGE) of the served user.
package com.evrizo.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The channel's wire format: messages back to back, each "NAME bodyLength [target]" CRLF, an
 * optional type header ("Request: id", "Response: id code text", "R-Response: ..", "Ack: id"),
 * other "Key: value" headers, a blank line, then bodyLength UTF-8 bytes of body.
 * <p>
 * A POST without "id" (with "device") opens a session: the answer starts with "CONNECTED 0
 * {session}" and an "Expires" header. A POST with "id" of an open session hands over the messages
 * of its body and waits (at most {@link #HOLD_MILLIS}, or until a newer poll of the session comes)
 * for the session's messages, which it answers; an unknown session is answered null (410). Every
 * request of a body is answered (200, or 501 for an unknown one); a MESSAGE request is kept and, when
 * it is for the served user, delivered to the user's sessions. {@link #deliver} sends the user a
 * message from another party, as that party's client would.
 */
public class EventChannelHub {

    public static final String CONTENT_TYPE = "application/x-evrizo-data-channel";
    static final long HOLD_MILLIS = 20000;
    static final int EXPIRES_SECONDS = 60;
    private static final String NAME = " name";
    private static final String TARGET = " target";
    private static final String BODY = " body";

    /** An IM message the hub carried. */
    public static class ImMessage {
        public final String from;
        public final String to;
        public final String body;
        /** The status the recipient answered (0 while none). */
        public volatile int status;

        ImMessage(String from, String to, String body) {
            this.from = from;
            this.to = to;
            this.body = body;
        }
    }

    private static class Session {
        final Deque<String> outbox = new ArrayDeque<String>();
        int polls;
    }

    private final String userAddress;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Messages for the user while no session is open. */
    private final List<String> pending = new ArrayList<String>();
    /** Every MESSAGE by request id: the ones the user's clients sent and the ones delivered to them. */
    private final Map<String, ImMessage> messages = new LinkedHashMap<String, ImMessage>();
    /** By other party: the user's conversation-party-tag (learnt from the user's Reply-To) and the party's own. */
    private final Map<String, String> userTags = new HashMap<String, String>();
    private final Map<String, String> partyTags = new HashMap<String, String>();

    EventChannelHub(String userAddress) {
        this.userAddress = userAddress;
    }

    /** One POST; null when the session is unknown. */
    synchronized String poll(String sessionId, String device, String body) {
        Session session;
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            session = new Session();
            sessions.put(sessionId, session);
            Map<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("Expires", String.valueOf(EXPIRES_SECONDS));
            session.outbox.add(write("CONNECTED", sessionId, headers, ""));
            session.outbox.addAll(pending);
            pending.clear();
        } else {
            session = sessions.get(sessionId);
            if (session == null) {
                return null;
            }
        }
        for (Map<String, String> message : parse(body)) {
            receive(session, message);
        }
        int poll = ++session.polls;
        notifyAll();
        long until = System.currentTimeMillis() + HOLD_MILLIS;
        try {
            for (long left = HOLD_MILLIS; session.outbox.isEmpty() && session.polls == poll && left > 0;
                    left = until - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        StringBuilder answer = new StringBuilder();
        while (!session.outbox.isEmpty()) {
            answer.append(session.outbox.poll());
        }
        return answer.toString();
    }

    /**
     * Sends the user an IM message from another party (address user@domain), to every open session
     * of the user (or the next one to open); returns its request id.
     */
    public synchronized String deliver(String from, String displayName, String text) {
        String id = UUID.randomUUID().toString();
        if (!partyTags.containsKey(from)) {
            partyTags.put(from, UUID.randomUUID().toString());
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Request", id);
        headers.put("From", "\"" + displayName + "\" <sip:" + from + ">");
        headers.put("Reply-To", "<sip:" + from + ";gr=" + from.hashCode() + ">;conversation-party-tag=" + partyTags.get(from));
        if (userTags.containsKey(from)) {
            headers.put("Conversation-Party-Tag", userTags.get(from));
        }
        messages.put(id, new ImMessage(from, userAddress, text));
        send(write("MESSAGE", "sip:" + userAddress, headers, text));
        return id;
    }

    /** The IM messages the user's clients sent, oldest first. */
    public synchronized List<ImMessage> sentByUser() {
        List<ImMessage> sent = new ArrayList<ImMessage>();
        for (ImMessage message : messages.values()) {
            if (userAddress.equals(message.from)) {
                sent.add(message);
            }
        }
        return sent;
    }

    /** A message delivered to the user by its request id, or null. */
    public synchronized ImMessage delivered(String id) {
        return messages.get(id);
    }

    private void send(String message) {
        if (sessions.isEmpty()) {
            pending.add(message);
        }
        for (Session session : sessions.values()) {
            session.outbox.add(message);
        }
        notifyAll();
    }

    private void receive(Session session, Map<String, String> message) {
        String name = message.get(NAME);
        if (message.containsKey("Response") || message.containsKey("R-Response")) {
            String[] status = (message.containsKey("Response") ? message.get("Response") : message.get("R-Response")).split(" ", 3);
            ImMessage delivered = messages.get(status[0]);
            if (delivered != null) {
                delivered.status = Integer.parseInt(status[1]);
            }
            return;
        }
        String id = message.get("Request");
        if (id == null) {
            return;
        }
        int status = 200;
        if ("MESSAGE".equals(name)) {
            String to = address(message.get(TARGET));
            String replyTo = message.get("Reply-To");
            int tag = replyTo != null ? replyTo.indexOf("conversation-party-tag=") : -1;
            if (tag >= 0) {
                userTags.put(to, replyTo.substring(tag + "conversation-party-tag=".length()).split(";")[0]);
            }
            if (!messages.containsKey(id)) {
                messages.put(id, new ImMessage(userAddress, to, message.get(BODY)));
                if (userAddress.equals(to)) {
                    send(write("MESSAGE", message.get(TARGET), message, message.get(BODY)));
                }
            }
        } else if (!"PUBLISH-CAPS".equals(name) && !"SUBSCRIBE".equals(name)) {
            status = 501;
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Response", id + " " + status + " " + (status == 200 ? "OK" : "Not Implemented"));
        session.outbox.add(write(name, null, headers, ""));
    }

    /** "sip:user@domain;x" or "&lt;sip:..&gt;" gives user@domain. */
    private static String address(String uri) {
        String address = uri.replace("<", "").replace(">", "");
        address = address.startsWith("sip:") ? address.substring(4) : address;
        int parameters = address.indexOf(';');
        return parameters >= 0 ? address.substring(0, parameters) : address;
    }

    /** Writes a message; headers whose key starts with a space (the parsed start line and body) are left out. */
    static String write(String name, String target, Map<String, String> headers, String body) {
        StringBuilder out = new StringBuilder(name).append(' ').append(body.getBytes(StandardCharsets.UTF_8).length);
        if (target != null && !target.isEmpty()) {
            out.append(' ').append(target);
        }
        out.append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!header.getKey().startsWith(" ")) {
                out.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
        }
        return out.append("\r\n").append(body).toString();
    }

    /** The messages of a body, each as its headers plus NAME, TARGET and BODY; IllegalArgumentException when malformed. */
    static List<Map<String, String>> parse(String text) {
        if (text == null || text.isEmpty()) {
            return Collections.emptyList();
        }
        List<Map<String, String>> parsed = new ArrayList<Map<String, String>>();
        int position = 0;
        while (position < text.length()) {
            int lineEnd = text.indexOf('\n', position);
            if (lineEnd < 0) {
                throw new IllegalArgumentException("message not complete");
            }
            String[] start = text.substring(position, lineEnd).trim().split(" ", 3);
            Map<String, String> message = new LinkedHashMap<String, String>();
            message.put(NAME, start[0]);
            int length = Integer.parseInt(start[1]);
            message.put(TARGET, start.length > 2 ? start[2] : "");
            position = lineEnd + 1;
            for (String line; !(line = text.substring(position, lineEnd = text.indexOf('\n', position)).trim()).isEmpty(); ) {
                int colon = line.indexOf(':');
                message.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                position = lineEnd + 1;
            }
            position = lineEnd + 1;
            byte[] rest = text.substring(position).getBytes(StandardCharsets.UTF_8);
            String body = new String(rest, 0, Math.min(length, rest.length), StandardCharsets.UTF_8);
            message.put(BODY, body);
            position += body.length();
            parsed.add(message);
        }
        return parsed;
    }
}
