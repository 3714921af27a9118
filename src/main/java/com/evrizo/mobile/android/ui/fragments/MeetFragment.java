package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evrizo.mobile.android.R;

/**
 * Dialog that starts a meeting for a chat (arguments participants, title, chatObj). Its form is
 * not done yet: it shows the chat's title only.
 */
public abstract class MeetFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        TextView title = (TextView) view.findViewById(R.id.placeholder_title);
        title.setText(R.string.screen_meet_now);
        if (getArguments() != null && getArguments().getString("title") != null) {
            title.setText(getArguments().getString("title"));
        }
        return view;
    }
}
