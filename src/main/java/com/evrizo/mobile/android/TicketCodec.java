package com.evrizo.mobile.android;

import android.util.Base64;

/**
 * Decodes the payload of the app's setup link (&lt;scheme&gt;://&lt;payload&gt;): the Base64 encoding of
 * "hostname=…;ticket=…;ticket-bound-to-device=…".
 */
public class TicketCodec {

    private TicketCodec() {
    }

    /**
     * Throws IllegalArgumentException when the text is not valid Base64.
     */
    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
