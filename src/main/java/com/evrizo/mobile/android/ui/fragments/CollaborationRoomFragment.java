package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * A collaboration room (argument binderId).
 */
public class CollaborationRoomFragment extends PlaceholderFragment {

    public CollaborationRoomFragment() {
        super(R.string.screen_collaboration_room);
    }
}
