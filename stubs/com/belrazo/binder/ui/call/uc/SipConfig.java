// Stand-in for the chat SDK's UI library (com.belrazo.binder.ui), which can't be had: the user's SIP settings.
package com.belrazo.binder.ui.call.uc;

import org.json.JSONException;
import org.json.JSONObject;

public class SipConfig {
    private final String sipGtwyAddr;

    private SipConfig(String sipGtwyAddr) {
        this.sipGtwyAddr = sipGtwyAddr;
    }

    /** From the server's SIP configuration (JSON with "sip_gateway"); none gives no gateway. */
    public static SipConfig build(String configuration) {
        try {
            return new SipConfig(configuration != null ? new JSONObject(configuration).optString("sip_gateway", null) : null);
        } catch (JSONException e) {
            return new SipConfig(null);
        }
    }

    public String getSipGtwyAddr() {
        return sipGtwyAddr;
    }
}
