package com.evrizo.mobile.android.ui.fragments;

/**
 * Meet now with conference participants (without FeatureConferenceEnhanced).
 */
public class MeetNowFragment extends MeetFragment {
}
