// Stand-in for the chat SDK's meet engine (com.belrazo.meetsdk), which can't be had: how a meet session is set up.
package com.belrazo.meetsdk.internal;

public class MxSessionProvider {
    public static class MxSessionConfig {
        public String topic;
        /** A meet that carries a phone call. */
        public boolean isUCCall;
    }
}
