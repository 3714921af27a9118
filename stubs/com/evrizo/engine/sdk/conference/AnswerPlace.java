// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: where a conference join is answered.
package com.evrizo.engine.sdk.conference;

public enum AnswerPlace {
    AnswerPlaceAll
}
