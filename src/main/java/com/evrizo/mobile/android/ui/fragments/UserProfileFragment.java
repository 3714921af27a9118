package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * Profile of a user (arguments id, displayname).
 */
public class UserProfileFragment extends PlaceholderFragment {

    public UserProfileFragment() {
        super(R.string.screen_user_profile);
    }
}
