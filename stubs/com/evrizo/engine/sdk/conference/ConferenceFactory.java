// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: makes new, unsaved conferences.
package com.evrizo.engine.sdk.conference;

public class ConferenceFactory {
    public static Conference getNewConference() {
        return new Conference();
    }
}
