package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * The collaboration tab (11).
 */
public class CollaborationFragment extends PlaceholderFragment {

    public interface Listener {
        void showCollaborationDetails(String collaborationId);
    }

    public CollaborationFragment() {
        super(R.string.tab_collaboration);
    }
}
