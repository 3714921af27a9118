package com.evrizo.mobile.android.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of user_activity_data_binding, a user activity row. No code reads views of it or sets
 * variables on it, so it holds just the root view and binds nothing.
 */
public class UserActivityDataBindingBindingImpl extends RootOnlyBinding {

    public UserActivityDataBindingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
