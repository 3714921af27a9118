package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * The call recording tab (13).
 */
public class CallRecordingFragment extends PlaceholderFragment {

    public CallRecordingFragment() {
        super(R.string.tab_call_recording);
    }
}
