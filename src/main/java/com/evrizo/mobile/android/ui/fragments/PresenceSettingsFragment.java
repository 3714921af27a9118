package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * The presence settings tab (8) and, with a contact id and its rights as arguments, the presence
 * rights of one contact.
 */
public class PresenceSettingsFragment extends PlaceholderFragment {

    public static final String ARG_CONTACT_ID = "contact_id";
    public static final String ARG_RIGHTS_1 = "rights_audio";
    public static final String ARG_RIGHTS_2 = "rights_video";
    public static final String ARG_RIGHTS_3 = "rights_chat";
    public static final String ARG_RIGHTS_4 = "rights_screen";

    public PresenceSettingsFragment() {
        super(R.string.tab_presence_settings);
    }
}
