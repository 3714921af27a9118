package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;

import com.evrizo.mobile.android.R;

/**
 * The history tab (4, argument voicemail false) and the voicemail tab (12, voicemail true, with
 * an optional uri).
 */
public class VoicemailFragment extends PlaceholderFragment {

    public interface Listener {
        void showContactDetailsFor(Item contactRecord);

        void showContactBundle(Item contactRecord);
    }

    /**
     * One entry of the list: the contact it belongs to, if known, and the name shown.
     */
    public static class Item {
        public String contactId;
        public String displayName;

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("id", contactId);
            bundle.putString("displayname", displayName);
            return bundle;
        }
    }

    public VoicemailFragment() {
        super(R.string.tab_history);
    }

    @Override
    protected int getTitleRes() {
        boolean voicemail = getArguments() != null && getArguments().getBoolean("voicemail", false);
        return voicemail ? R.string.tab_voicemail : R.string.tab_history;
    }

    /**
     * The list is not shown yet, so there is no folder to switch to.
     */
    public void showFolder(String folder) {
    }
}
