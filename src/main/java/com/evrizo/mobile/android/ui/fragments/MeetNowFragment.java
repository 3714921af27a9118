package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Meet now with conference participants (without FeatureConferenceEnhanced): the meet starts
 * through the engine's conference service (BelrazoChatManager.startCombinedMeet).
 */
public class MeetNowFragment extends MeetFragment {

    @Override
    protected List<Participant> readParticipants(Bundle args) {
        List<Participant> participants = args.getParcelableArrayList("participants");
        return participants != null ? participants : new ArrayList<Participant>();
    }

    @Override
    protected void startMeet(String chatId, String title, List<Participant> participants,
                             MainFragmentActivity activity, BelrazoChatManager.ConferenceResultCallback callback) {
        BelrazoChatManager.getInstance(EvrizoApplication.getInstance())
                .startCombinedMeet(chatId, title, participants, activity, callback);
    }
}
