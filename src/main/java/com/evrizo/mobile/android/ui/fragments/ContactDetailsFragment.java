package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * Details of a contact (arguments contact.id, contactDTO, vcardDTO, profilePicture).
 */
public class ContactDetailsFragment extends PlaceholderFragment {

    public ContactDetailsFragment() {
        super(R.string.screen_contact_details);
    }

    public static ContactDetailsFragment newInstance() {
        return new ContactDetailsFragment();
    }
}
