package com.evrizo.mobile.android.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of fragment_entry_chips, the participant chips entry. No code sets variables on it and
 * its screen (MeetFragment) finds its views itself, so it holds just the root view and binds nothing.
 */
public class FragmentEntryChipsBindingImpl extends RootOnlyBinding {

    public FragmentEntryChipsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
