package com.evrizo.mobile.android.conference;

/**
 * Told when the user removes a participant from the participant list of a meeting being set up
 * (the remove button of participant_list_item).
 */
public interface ParticipantListener {
    void onParticipantRemoved(Participant participant);
}
