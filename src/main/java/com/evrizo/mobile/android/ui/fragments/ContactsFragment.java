package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

import com.evrizo.mobile.android.R;

/**
 * The contacts tab (2).
 */
public class ContactsFragment extends PlaceholderFragment {

    public interface Listener {
        void onContactUpdated(String contactId, String displayName);

        void onDetailsCleared(Bundle arguments);
    }

    public ContactsFragment() {
        super(R.string.tab_contacts);
    }
}
