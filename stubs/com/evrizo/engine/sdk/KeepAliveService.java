// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the keep-alive of the signalling connection; there is no connection here, so it does nothing.
package com.evrizo.engine.sdk;

public class KeepAliveService {
    public void forceKeepAlive() {
    }
}
