package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.R;

/**
 * A screen whose content is not done yet: it shows its title only.
 */
public abstract class PlaceholderFragment extends Fragment {

    private final int titleRes;

    protected PlaceholderFragment(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        ((TextView) view.findViewById(R.id.placeholder_title)).setText(getTitleRes());
        return view;
    }

    protected int getTitleRes() {
        return titleRes;
    }
}
