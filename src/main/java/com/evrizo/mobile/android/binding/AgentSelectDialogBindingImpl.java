package com.evrizo.mobile.android.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of agent_select_dialog, the agent selection dialog. No code reads views of it or sets
 * variables on it, so it holds just the root view and binds nothing.
 */
public class AgentSelectDialogBindingImpl extends RootOnlyBinding {

    public AgentSelectDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
