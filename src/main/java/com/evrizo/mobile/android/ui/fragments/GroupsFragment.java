package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.groups.DistributionGroup;

/**
 * The groups tab (1).
 */
public class GroupsFragment extends PlaceholderFragment {

    public interface Listener {
        void showGroupDetails(DistributionGroup itemData);
    }

    public GroupsFragment() {
        super(R.string.tab_groups);
    }

    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }
}
