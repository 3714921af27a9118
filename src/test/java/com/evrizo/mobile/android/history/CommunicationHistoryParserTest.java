package com.evrizo.mobile.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The backend's communication-log JSON into comhistory rows. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationHistoryParserTest {

    @Test
    public void readsTheGeneralRowAndTheItems() throws Exception {
        List<ContentValues> rows = CommunicationHistoryParser.parseHistory("{\"communicationLog\":{\"flushCache\":true,"
                + "\"generatedAt\":\"2025-01-06T11:00:00Z\",\"hintCount\":2,\"historyItems\":["
                + "{\"call\":{\"itemId\":\"7\",\"itemType\":\"MISSED_CALL\",\"isSeen\":false,\"startTime\":\"T1\",\"duration\":0,"
                + "\"remoteParty\":{\"number\":\"+1555\",\"displayName\":\"Dave\"},"
                + "\"callOutputItemIds\":[{\"callOutputItemId\":\"10\"},{\"callOutputItemId\":\"11\"}]}},"
                + "{\"voicemail\":{\"itemId\":8,\"itemType\":\"VOICEMAIL\",\"startTime\":\"T2\",\"callItemId\":7,"
                + "\"size\":100,\"url\":\"http://vm/8\",\"isPlayed\":false}}]}}");
        assertEquals(4, rows.size());
        assertEquals("true", rows.get(0).getAsString("flushCache"));
        assertEquals("2", rows.get(0).getAsString("hintCount"));
        ContentValues call = rows.get(1);
        assertEquals(7, (int) call.getAsInteger("itemId"));
        assertEquals("false", call.getAsString("isSeen"));
        assertEquals("Dave", call.getAsString("displayName"));
        assertEquals("10,11", call.getAsString("data2"));
        // the voicemail hides the call it stands for and takes that call's start
        assertEquals(7, (int) rows.get(2).getAsInteger("itemId"));
        assertEquals(Boolean.TRUE, rows.get(2).getAsBoolean("hidden"));
        ContentValues voicemail = rows.get(3);
        assertEquals("T1", voicemail.getAsString("startTime"));
        assertEquals("7", voicemail.getAsString("data2"));
        assertEquals("100", voicemail.getAsString("data3"));
        assertEquals("http://vm/8", voicemail.getAsString("data4"));
        assertEquals("false", voicemail.getAsString("data5"));
    }

    @Test
    public void readsAnUnwrappedLogWithoutItemsAndOneOutputId() throws Exception {
        List<ContentValues> rows = CommunicationHistoryParser.parseHistory("{\"flushCache\":false,\"hintCount\":0}");
        assertEquals(1, rows.size());
        assertEquals("false", rows.get(0).getAsString("flushCache"));
        assertFalse(rows.get(0).containsKey("generatedAt"));

        String output = "{\"callOutputItemId\":\"12\"}";
        assertEquals("12", CommunicationHistoryParser.parseCallOutputIds(new org.json.JSONObject(output)).getAsString("data2"));
    }

    @Test
    public void anItemWithoutARemotePartyOrARelatedCallDoesNotStopTheRest() throws Exception {
        List<ContentValues> rows = CommunicationHistoryParser.parseHistory("{\"communicationLog\":{\"historyItems\":["
                + "{\"call\":{\"itemId\":5,\"itemType\":\"MISSED_CALL\",\"remoteParty\":null}},"
                + "{\"voicemail\":{\"itemId\":6,\"itemType\":\"VOICEMAIL\",\"callItemId\":null}},"
                + "{\"call\":{\"itemId\":9,\"itemType\":\"CALL\",\"remoteParty\":{\"displayName\":\"Erin\"}}}]}}");
        assertEquals(5, (int) rows.get(1).getAsInteger("itemId"));
        assertEquals("Erin", rows.get(rows.size() - 1).getAsString("displayName"));
    }
}
