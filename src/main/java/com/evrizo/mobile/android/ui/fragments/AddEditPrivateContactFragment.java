package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evrizo.mobile.android.R;

/**
 * Dialog that adds a private contact from a shared vCard (arguments lookup, lookupUri). Its form
 * is not done yet: it shows its title only.
 */
public class AddEditPrivateContactFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        ((TextView) view.findViewById(R.id.placeholder_title)).setText(R.string.screen_add_private_contact);
        return view;
    }
}
