package com.evrizo.mobile.android.ui.fragments;

/**
 * Meet now with event participants (FeatureConferenceEnhanced).
 */
public class ConferenceEnhancedFragment extends MeetFragment {
}
