package com.evrizo.mobile.android.eventchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The event channel's wire format. */
public class EventMessageTest {

    @Test
    public void writesAndReadsBackToBackMessages() {
        EventMessage request = EventMessage.createRequest("MESSAGE", "sip:bob@example.test");
        request.addHeader("From", "\"Alice\" <sip:alice@example.test>");
        request.addHeader("Reply-To", "<sip:alice@example.test;gr=s1>;conversation-party-tag=c1");
        request.setBody("Hi\nfrom Alice");
        List<EventMessage> read = new ArrayList<>(EventMessage.parseMessages(request.toString()
                + EventMessage.createResponse(request, 440, "Conversation closed")));
        assertEquals(2, read.size());
        EventMessage message = read.get(0);
        assertEquals(EventMessage.MessageType.REQUEST, message.getMessageType());
        assertEquals(request.getMessageId(), message.getMessageId());
        assertEquals("sip:bob@example.test", message.getTarget());
        assertEquals("Hi\nfrom Alice", message.getBody());
        assertEquals("alice@example.test", message.getAddress("Reply-To").getId());
        assertEquals("Alice", message.getAddress("From").getDisplayName());
        assertEquals("c1", message.getAddress("Reply-To").resolve("conversation-party-tag"));
        assertNull(message.getAddress("Conversation-Party-Tag"));
        EventMessage response = read.get(1);
        assertEquals(EventMessage.MessageType.RESPONSE, response.getMessageType());
        assertEquals(request.getMessageId(), response.getMessageId());
        assertEquals("", response.getBody());
    }

    @Test
    public void blankLineMayBeLfOnly() {
        List<EventMessage> read = new ArrayList<>(EventMessage.parseMessages(
                "CONNECTED 0 session-1\nExpires: 60\n\nMESSAGE 2 sip:a@b\nRequest: m1\nX: 1\n\nhiEVENT 0\n\n"));
        assertEquals(3, read.size());
        assertEquals("session-1", read.get(0).getTarget());
        assertEquals(60, read.get(0).getIntHeader("Expires"));
        assertEquals(EventMessage.MessageType.EVENT, read.get(0).getMessageType());
        assertEquals("1", read.get(1).getHeader("X"));
        assertEquals("hi", read.get(1).getBody());
        assertEquals("EVENT", read.get(2).getEventName());
    }

    @Test
    public void refusesAMessageCutOffOrWithoutColon() {
        for (String input : new String[] {"MESSAGE", "MESSAGE 0\r\nRequest: m1\r\n", "MESSAGE 0\r\nno colon\r\n\r\n"}) {
            try {
                EventMessage.parseMessages(input);
                fail(input);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
