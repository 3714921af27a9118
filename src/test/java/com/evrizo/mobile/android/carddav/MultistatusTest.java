package com.evrizo.mobile.android.carddav;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The REPORT answer as CardDavSynchronizer reads it: each response's href and vCard, whatever the prefixes. */
@RunWith(RobolectricTestRunner.class)
public class MultistatusTest {

    @Test
    public void readsHrefAndAddressDataAndSkipsResponsesWithoutCard() throws Exception {
        Map<String, String> cards = CardDavSynchronizer.parseMultistatus("<?xml version=\"1.0\"?>"
                + "<multistatus xmlns=\"DAV:\" xmlns:card=\"urn:ietf:params:xml:ns:carddav\">"
                + "<response><href> /book/a.vcf </href><propstat><prop><getetag>\"1\"</getetag>"
                + "<card:address-data>BEGIN:VCARD\nFN:A &amp; B\nEND:VCARD\n</card:address-data></prop></propstat></response>"
                + "<response><href>/book/gone.vcf</href><status>HTTP/1.1 404 Not Found</status></response>"
                + "<response><href>/book/c.vcf</href><propstat><prop><card:address-data>BEGIN:VCARD\nFN:C\nEND:VCARD\n"
                + "</card:address-data></prop></propstat></response></multistatus>");
        assertEquals(2, cards.size());
        assertEquals("BEGIN:VCARD\nFN:A & B\nEND:VCARD\n", cards.get("/book/a.vcf"));
        assertEquals("BEGIN:VCARD\nFN:C\nEND:VCARD\n", cards.get("/book/c.vcf"));
    }
}
