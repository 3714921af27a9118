package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;

/**
 * The home tab (0), the default tab of the menu. Its list is not shown yet, so it has no
 * selection and no state of its own for the back key.
 */
public class HomeFragment extends PlaceholderFragment {

    public HomeFragment() {
        super(R.string.tab_home);
    }

    /**
     * @return true when the back key was used here
     */
    public boolean onBackPressed() {
        return false;
    }

    public void clearSelection() {
    }
}
