package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * Details of a meeting (argument eventViewObj).
 */
public class EventDetailFragment extends PlaceholderFragment {

    public EventDetailFragment() {
        super(R.string.screen_event_detail);
    }
}
