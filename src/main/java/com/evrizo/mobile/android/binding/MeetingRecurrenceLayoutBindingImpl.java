package com.evrizo.mobile.android.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of meeting_recurrence_layout, the meeting recurrence form. No code sets variables on it
 * and its screen (CreateEventFragment) finds its views itself, so it holds just the root view and
 * binds nothing.
 */
public class MeetingRecurrenceLayoutBindingImpl extends RootOnlyBinding {

    public MeetingRecurrenceLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
