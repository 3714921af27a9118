package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

/**
 * Details of a contact given by its id (argument contact.id); its presenter loads them again when
 * the contact changes.
 */
public class ContactByIdFragment extends ContactDetailsFragment {

    /**
     * Loads the contact's row and vCard rows of the shown screen again.
     */
    public class Presenter {
        public void load(Bundle arguments) {
            if (viewModel != null && arguments != null) {
                Bundle modelArguments = new Bundle();
                modelArguments.putString("contact.id", arguments.getString("contact.id"));
                viewModel.loadById(modelArguments);
                viewModel.loadByUri(modelArguments);
            }
        }
    }

    private final Presenter presenter = new Presenter();

    public Presenter getPresenter() {
        return presenter;
    }
}
