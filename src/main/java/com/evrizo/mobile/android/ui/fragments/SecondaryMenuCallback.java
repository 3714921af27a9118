package com.evrizo.mobile.android.ui.fragments;

/**
 * The host of the presence panel (the right, secondary menu).
 */
public interface SecondaryMenuCallback {

    void openSecondaryMenu();

    /**
     * @param isInMeeting true when the own presence is not available
     */
    void setPresenceState(boolean isInMeeting);
}
