package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.MeetManager;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Meet now with event participants (FeatureConferenceEnhanced): the meet is a meeting created
 * through the events api (MeetManager.startMeeting).
 */
public class ConferenceEnhancedFragment extends MeetFragment {

    @Override
    protected List<Participant> readParticipants(Bundle args) {
        List<Participant> participants = new ArrayList<>();
        List<EventParticipant> given = args.getParcelableArrayList("participants");
        if (given != null) {
            for (EventParticipant p : given) {
                Participant participant = new Participant();
                participant.setId(p.getId());
                participant.setFirstName(p.getFirstName());
                participant.setLastName(p.getLastName());
                participant.setEmail(p.getEmail());
                participant.setBusinessPhone(p.getBusinessPhone());
                participant.setMobilePhone(p.getMobilePhone());
                participants.add(participant);
            }
        }
        return participants;
    }

    @Override
    protected void startMeet(String chatId, String title, List<Participant> participants,
                             MainFragmentActivity activity, BelrazoChatManager.ConferenceResultCallback callback) {
        ArrayList<EventParticipant> eventParticipants = new ArrayList<>();
        for (Participant p : participants) {
            eventParticipants.add(new EventParticipant(p.getId(), p.getFirstName(), p.getLastName(),
                    p.getEmail(), p.getBusinessPhone(), p.getMobilePhone(), false));
        }
        MeetManager.getInstance().startMeeting(chatId, title, eventParticipants, activity, callback);
    }
}
