package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * Details of a history entry without a known contact (arguments from VoicemailFragment.Item.toBundle()).
 */
public class ContactInfoFragment extends PlaceholderFragment {

    public ContactInfoFragment() {
        super(R.string.screen_contact_info);
    }
}
