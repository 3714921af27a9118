package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

import com.evrizo.mobile.android.R;

/**
 * Details of a contact given by its id (argument contact.id); its presenter loads them again when
 * the contact changes.
 */
public class ContactByIdFragment extends PlaceholderFragment {

    /**
     * The details are not shown yet, so there is nothing to load.
     */
    public static class Presenter {
        public void load(Bundle arguments) {
        }
    }

    private final Presenter presenter = new Presenter();

    public ContactByIdFragment() {
        super(R.string.screen_contact_details);
    }

    public Presenter getPresenter() {
        return presenter;
    }
}
