// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: how often a conference repeats.
package com.evrizo.engine.sdk.conference;

public enum Frequency {
    Never
}
