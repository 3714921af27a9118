package com.evrizo.mobile.android.ui.fragments;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's fragments that show either as a dialog or embedded in a screen. A
 * DialogFragment added into a container shows embedded, and getDialog() is then null.
 */
public class BaseDialogFragment extends DialogFragment {
}
