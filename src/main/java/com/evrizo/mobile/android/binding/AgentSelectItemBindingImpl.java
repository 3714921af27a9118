package com.evrizo.mobile.android.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of agent_select_item, one agent of the agent selection dialog. No code reads views of it
 * or sets variables on it, so it holds just the root view and binds nothing.
 */
public class AgentSelectItemBindingImpl extends RootOnlyBinding {

    public AgentSelectItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
