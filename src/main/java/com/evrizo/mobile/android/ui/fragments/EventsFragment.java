package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * The meetings tab (10 with FeatureConferenceEnhanced). Its list is not shown yet, so the calls
 * of its view model have nothing to update.
 */
public class EventsFragment extends PlaceholderFragment {

    public EventsFragment() {
        super(R.string.tab_meetings);
    }

    public void hideLoading() {
    }

    public void refreshList() {
    }

    public void showEventSection(String section, boolean startingSoon) {
    }
}
