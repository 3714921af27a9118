package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.ConferenceDialogs;

import java.text.DateFormat;

/**
 * One conference, given as the Parcelable argument "Conference": its name, start and meeting ID.
 * Dial in offers, through ConferenceDialogs, joining its audio through the engine or its dial-in
 * numbers.
 */
public class ConferenceDetailsFragment extends Fragment {

    private Conference conference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conference_details, container, false);
        if (getArguments() != null) {
            conference = getArguments().getParcelable("Conference");
        }
        if (conference != null) {
            ((TextView) view.findViewById(R.id.conference_name)).setText(conference.getName());
            if (conference.getStartTime() != null) {
                ((TextView) view.findViewById(R.id.conference_time)).setText(getString(R.string.conference_start_time,
                        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(conference.getStartTime())));
            }
            ((TextView) view.findViewById(R.id.conference_pin)).setText(
                    getString(R.string.meeting_id_title) + " " + conference.getPincode());
        }
        view.findViewById(R.id.conference_dial_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConferenceDialogs.getInstance().showConferenceDialog(getActivity(), conference);
            }
        });
        return view;
    }
}
