package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

import com.evrizo.mobile.android.R;

/**
 * The messages tab (7).
 */
public class MessagesFragment extends PlaceholderFragment {

    public interface Listener {
        void showUserFragment(Bundle args);
    }

    public MessagesFragment() {
        super(R.string.tab_messages);
    }
}
