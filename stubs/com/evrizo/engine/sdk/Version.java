// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the engine's version.
package com.evrizo.engine.sdk;

public class Version {
    public String GetApiVersion() {
        return "stand-in";
    }
}
