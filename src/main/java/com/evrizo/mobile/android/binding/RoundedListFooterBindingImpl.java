package com.evrizo.mobile.android.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of rounded_list_footer, the rounded list footer. No code sets variables on it and
 * its screen (CreateEventFragment) finds its views itself, so it holds just the root view and binds nothing.
 */
public class RoundedListFooterBindingImpl extends RootOnlyBinding {

    public RoundedListFooterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
