package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * The activity diversion tab (9).
 */
public class ActivityDiversionFragment extends PlaceholderFragment {

    public ActivityDiversionFragment() {
        super(R.string.tab_activity_diversion);
    }
}
