/*
 * Builds, serializes and parses text messages for the event channel. Each message is a first line
 * "name length [target]", an optional type header (Request, Response, R-Response or Ack) that
 * carries the message id and status, ordinary "key: value" headers, a blank line and a body whose
 * length is counted in UTF-8 bytes. The createRequest, createResponse and createAck factories form
 * the request/response/ack exchange by copying the message id forward, toString writes the wire
 * form, and parseMessages splits a buffer of one or more concatenated messages. AddressHeader
 * reads display name, URI, id and parameters from an address header value when asked.
 */
package com.evrizo.mobile.android.eventchannel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EventMessage {

    /**
     * These constants are Strings held as Object; append and equals still work on them because the
     * runtime type is String.
     */
    private static final Object HEADER_SEPARATOR = ": ";
    private static final Object REQUEST_TYPE = "Request";
    private static final Object RESPONSE_TYPE = "Response";
    private static final Object RELIABLE_RESPONSE_TYPE = "R-Response";
    private static final Object ACK_TYPE = "Ack";

    private String eventName;
    private String body;
    private String target;
    private MessageType messageType;
    /**
     * Stays null for plain EVENT messages; requests get a random id and responses and acks copy
     * the id of the message they answer.
     */
    private String messageId = null;
    private int statusCode = 0;
    private String statusText = null;
    /**
     * Insertion order is kept, so headers serialize in the order they were added; adding an
     * existing key replaces its value in place.
     */
    private LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private Date date;

    /**
     * Instances come only from parseMessages and the create factories, which always set
     * messageType before toString switches on it.
     */
    private EventMessage() {
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTarget() {
        return target;
    }

    public String getMessageId() {
        return messageId;
    }

    public Date getDate() {
        return date;
    }

    public String getEventName() {
        return eventName;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    @Override
    public String toString() {
        // Example: a request "msg" to "bob" with body "hé" gives "msg 3 bob\r\nRequest:
        // <id>\r\n\r\nhé", where 3 is the UTF-8 byte count (é takes two bytes).
        StringBuilder outputBuilder = new StringBuilder();
        outputBuilder.append(eventName);
        outputBuilder.append(" ");
        if (body != null) {
            outputBuilder.append(utf8Length(body));
        } else {
            outputBuilder.append('0');
        }
        // An empty target is not null, so responses and acks still emit a trailing space after the
        // length; the parser reads this back as an empty target.
        if (target != null) {
            outputBuilder.append(" ");
            outputBuilder.append(target);
        }
        outputBuilder.append("\r\n");

        // EVENT falls to the default branch and writes no type line.
        switch (messageType) {
            case RESPONSE:
                outputBuilder.append(RESPONSE_TYPE).append(HEADER_SEPARATOR).append(messageId)
                        .append(" ").append(statusCode).append(" ").append(statusText);
                outputBuilder.append("\r\n");
                break;
            case RELIABLE_RESPONSE:
                outputBuilder.append(RELIABLE_RESPONSE_TYPE).append(HEADER_SEPARATOR)
                        .append(messageId).append(" ").append(statusCode).append(" ").append(statusText);
                outputBuilder.append("\r\n");
                break;
            case REQUEST:
                outputBuilder.append(REQUEST_TYPE).append(HEADER_SEPARATOR).append(messageId);
                outputBuilder.append("\r\n");
                break;
            case ACK:
                outputBuilder.append(ACK_TYPE).append(HEADER_SEPARATOR).append(messageId);
                outputBuilder.append("\r\n");
                break;
            default:
                break;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            outputBuilder.append(entry.getKey());
            outputBuilder.append(HEADER_SEPARATOR);
            outputBuilder.append(entry.getValue());
            outputBuilder.append("\r\n");
        }
        // The blank line is written even with no headers, because the parser ends the header block
        // only on an empty line.
        outputBuilder.append("\r\n");
        if (body != null) {
            outputBuilder.append(body);
        }

        String output;
        try {
            output = new String(outputBuilder.toString().getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            output = outputBuilder.toString();
        }
        return output;
    }

    /**
     * Returns 0 if UTF-8 is unavailable, which the Java platform does not allow, so in practice
     * this is always the byte length.
     */
    private static int utf8Length(String input) {
        try {
            return input.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Parses messages one after another until the buffer is used up; empty input gives an empty
     * collection. A message cut off mid-way throws "Message not complete in buffer" and bad
     * structure throws "Malformed event message", so no partial list is returned; a non-numeric
     * length throws NumberFormatException.
     */
    public static Collection<EventMessage> parseMessages(String input) {
        Collection<EventMessage> messages = new ArrayList<>();
        int position = 0;
        while (input.length() > position) {
            EventMessage message = new EventMessage();
            int begin = position;
            int end = input.indexOf(' ', begin);
            if (end == -1) {
                throw new IllegalArgumentException("Message not complete in buffer");
            }
            message.eventName = input.substring(begin, end);
            begin = end + 1;
            end = input.indexOf(' ', begin);
            // end2 is the end of the first line; a space found only after it belongs to a later
            // line, which means the first line has no target.
            int end2 = input.indexOf('\n', begin);
            if (end2 == -1) {
                throw new IllegalArgumentException("Message not complete in buffer");
            }

            int bodyLength;
            // Example: "msg 5\r\n" gives length 5 and target "", while "msg 5 bob\r\n" gives
            // length 5 and target "bob"; trim removes the trailing '\r'.
            if (end == -1 || end2 < end) {
                bodyLength = Integer.parseInt(input.substring(begin, end2).trim());
                message.target = "";
            } else {
                bodyLength = Integer.parseInt(input.substring(begin, end).trim());
                message.target = input.substring(end + 1, end2).trim();
            }
            begin = end2 + 1;
            // The type stays EVENT unless one of the type headers below sets it.
            message.messageType = MessageType.EVENT;
            while (true) {
                // The colon may lie on a later line, so the check below requires it to come before
                // this line's newline.
                end = input.indexOf(':', begin);
                end2 = input.indexOf('\n', begin);
                if (end2 == -1) {
                    throw new IllegalArgumentException("Malformed event message");
                }
                // A blank line is "\n" or "\r\n" right at begin and ends the headers: its newline
                // is at begin or begin+1.
                if (end2 != begin && end2 != begin + 1) {
                    if (end != -1 && end <= end2) {
                        String key = input.substring(begin, end).trim();
                        String value = input.substring(end + 1, end2).trim();
                        // Type headers are not stored in the header map; if several appear, the
                        // last one decides the type and id.
                        if (REQUEST_TYPE.equals(key)) {
                            message.messageType = MessageType.REQUEST;
                            message.messageId = value;
                        } else if (RESPONSE_TYPE.equals(key)) {
                            message.messageType = MessageType.RESPONSE;
                            parseResponseStatus(value, message);
                        } else if (RELIABLE_RESPONSE_TYPE.equals(key)) {
                            message.messageType = MessageType.RELIABLE_RESPONSE;
                            parseResponseStatus(value, message);
                        } else if (ACK_TYPE.equals(key)) {
                            message.messageType = MessageType.ACK;
                            message.messageId = value;
                        } else {
                            message.headers.put(key, value);
                        }
                        begin = end2 + 1;
                    } else {
                        throw new IllegalArgumentException("Malformed event message");
                    }
                } else {
                    break;
                }
            }

            // end2 still points at the blank line's newline here, so the body starts right after
            // it.
            begin = end2 + 1;
            if (bodyLength < 0) {
                throw new IllegalArgumentException("Malformed event message");
            }
            // If the buffer holds fewer bytes than bodyLength, the message is not complete yet.
            if (utf8Length(input.substring(begin)) < bodyLength) {
                throw new IllegalArgumentException("Message not complete in buffer");
            }
            // The body is cut to bodyLength UTF-8 bytes, but position moves by the body's char
            // count, because input indices are chars. Example: body "hé" with length 3 is 2 chars
            // long, so the next message starts at begin+2.
            message.body = truncateUtf8(input.substring(begin), bodyLength);
            position = begin + message.body.length();
            messages.add(message);
        }
        return messages;
    }

    /**
     * Only response types carry a status; calling this on any other type throws
     * IllegalStateException.
     */
    public void setResponseStatus(int statusCode, String statusText) {
        switch (messageType) {
            case RESPONSE:
            case RELIABLE_RESPONSE:
                this.statusCode = statusCode;
                this.statusText = statusText;
                break;
            default:
                throw new IllegalStateException("Message type is " + messageType + " cannot update response status");
        }
    }

    /**
     * Throws NumberFormatException when the header is missing (parseInt of null) or is not an
     * integer.
     */
    public int getIntHeader(String key) {
        return Integer.parseInt(getHeader(key));
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public static EventMessage createRequest(String eventName, String target) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.messageType = MessageType.REQUEST;
        eventMessage.eventName = eventName;
        eventMessage.target = target;
        // A random UUID lets a later response, which copies this id, be matched to the request.
        eventMessage.messageId = UUID.randomUUID().toString();
        return eventMessage;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Returns null when the header is absent; otherwise the raw value is wrapped and parsed only
     * when its getters are called.
     */
    public ChannelEndpoint getAddress(String header) {
        String address = headers.get(header);
        return address == null ? null : new AddressHeader(address);
    }

    public String getBody() {
        return body;
    }

    /**
     * Expects "id code text" with at least two spaces. Example: "abc 404 Not Found" gives id
     * "abc", code 404 and text "Not Found", because the text is everything after the second space.
     */
    private static void parseResponseStatus(String input, EventMessage message) {
        int begin;
        int end = input.indexOf(' ');
        if (end == -1) {
            throw new IllegalArgumentException("Malformed response header value");
        }
        begin = end + 1;
        end = input.indexOf(' ', begin);
        if (end == -1) {
            throw new IllegalArgumentException("Malformed response header value");
        }
        message.messageId = input.substring(0, begin - 1).trim();
        message.statusCode = Integer.parseInt(input.substring(begin, end).trim());
        message.statusText = input.substring(end + 1).trim();
    }

    /**
     * Only a REQUEST can be answered; the response reuses its event name and message id and has an
     * empty target and no body.
     */
    public static EventMessage createResponse(EventMessage requestMessage, int statusCode, String statusText) {
        if (requestMessage.getMessageType() != MessageType.REQUEST) {
            throw new IllegalArgumentException("Response can only be created on a " + MessageType.REQUEST + ", this is a " + requestMessage.getMessageType());
        }
        EventMessage message = new EventMessage();
        message.messageType = MessageType.RESPONSE;
        message.eventName = requestMessage.getEventName();
        message.target = "";
        message.messageId = requestMessage.messageId;
        message.statusCode = statusCode;
        message.statusText = statusText;
        return message;
    }

    /**
     * Only a RELIABLE_RESPONSE is acknowledged; the ack carries the same event name and id and no
     * status.
     */
    public static EventMessage createAck(EventMessage responseMessage) {
        if (responseMessage.getMessageType() != MessageType.RELIABLE_RESPONSE) {
            throw new IllegalArgumentException("Ack can only be created on a " + MessageType.RELIABLE_RESPONSE + ", this is a " + responseMessage.getMessageType());
        }
        EventMessage message = new EventMessage();
        message.messageType = MessageType.ACK;
        message.eventName = responseMessage.getEventName();
        message.target = "";
        message.messageId = responseMessage.messageId;
        return message;
    }

    // Takes an 'in-out' StringBuilder and appends 'limit' UTF-8 bytes of the text, starting at 'from', to it.
    private static void appendUtf8Bytes(StringBuilder builder, String text, int from, int limit) {
        byte[] utf8bytes;
        try {
            utf8bytes = text.getBytes("UTF-8");
            // The offset is checked against the byte array, not the string length; any value
            // outside 0..bytes throws IllegalArgumentException.
            if (from < 0 || from > utf8bytes.length) {
                throw new IllegalArgumentException("Offset outside of text: " + from);
            }
            // A negative limit becomes 0 and a limit past the end is cut to the bytes left.
            // Example: "abc" from 1 with limit 5 copies 2 bytes, "bc".
            int count = Math.min(Math.max(limit, 0), utf8bytes.length - from);
            if (count == 0) return; // nothing to copy
            byte[] shorter = Arrays.copyOfRange(utf8bytes, from, from + count);
            String utf8str = new String(shorter);
            builder.append(utf8str);
        } catch (UnsupportedEncodingException e) {
            // When the exception is caught, the builder is left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Returns the first limit UTF-8 bytes of text as a string, or "" when limit is 0 or less.
     */
    private static String truncateUtf8(String text, int limit) {
        StringBuilder builder = new StringBuilder();
        appendUtf8Bytes(builder, text, 0, limit);
        return builder.toString();
    }

    public enum MessageType {
        EVENT,
        REQUEST,
        RESPONSE,
        RELIABLE_RESPONSE,
        ACK
    }

    /**
     * Holds one raw address header value, for example "\"Ann\" <sip:ann;transport=tcp>;tag=7", and
     * parses it again on each getter call.
     */
    private static class AddressHeader implements ChannelEndpoint {

        private final String value;

        public AddressHeader(String address) {
            value = address;
        }

        @Override
        public String getId() {
            // Example: URI "sip:ann;transport=tcp" gives "ann"; with no URI or a URI not starting
            // with "sip:", the result is null.
            String uri = getUri();
            if (uri != null && uri.startsWith("sip:")) {
                String user = uri.substring(4);
                int idx = user.indexOf(';');
                return idx != -1 ? user.substring(0, idx) : user;
            } else {
                return null;
            }
        }

        @Override
        public String getDisplayName() {
            // The display name is the text between the first two double quotes; with no quote it
            // is null, and an unmatched quote throws IllegalArgumentException.
            int begin = value.indexOf('"');
            if (begin == -1) {
                return null;
            }
            int end = value.indexOf('"', begin + 1);
            if (end == -1) {
                throw new IllegalArgumentException("Error in address format: " + value);
            }
            return value.substring(begin + 1, end);
        }

        @Override
        public String getUri() {
            // The URI is the text between the first '<' and the next '>'; with no '<' the result
            // is null.
            int begin = value.indexOf('<');
            if (begin == -1) {
                return null;
            }
            int end = value.indexOf('>', begin);
            return value.substring(begin + 1, end);
        }

        @Override
        public String resolve(String key) {
            int begin = value.indexOf('>');
            if (begin == -1) {
                return null;
            }
            // Parameters are looked for only after '>', so text inside the URI is never matched; a
            // key only matches right after a ';', so it never matches the tail of a longer key.
            begin = value.indexOf(";" + key + "=", begin);
            if (begin == -1) {
                return null;
            }
            // The value runs up to the next ';' or to the end of the header.
            int end = value.indexOf(";", begin + 1);
            if (end == -1) {
                end = value.length();
            }
            // Skipping key.length() + 2 passes the ';', the key and '='. Example: resolve("tag")
            // on "<sip:a>;tag=xyz;x=1" returns "xyz".
            return value.substring(begin + key.length() + 2, end);
        }
    }
}
