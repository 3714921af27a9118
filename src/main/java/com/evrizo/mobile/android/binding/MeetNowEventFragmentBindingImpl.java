package com.evrizo.mobile.android.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of meet_now_event_fragment, the meet-now form. No code sets variables on it and
 * its screen (MeetFragment) finds its views itself, so it holds just the root view and binds nothing.
 */
public class MeetNowEventFragmentBindingImpl extends RootOnlyBinding {

    public MeetNowEventFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
