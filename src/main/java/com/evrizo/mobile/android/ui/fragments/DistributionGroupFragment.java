package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * A distribution group with its agents (arguments agents, group_id, group_name, group_domain).
 */
public class DistributionGroupFragment extends PlaceholderFragment {

    public DistributionGroupFragment() {
        super(R.string.screen_distribution_group);
    }
}
