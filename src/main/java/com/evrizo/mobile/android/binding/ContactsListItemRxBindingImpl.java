package com.evrizo.mobile.android.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of contacts_list_item_rx, a contacts list row. No code reads views of it or sets
 * variables on it, so it holds just the root view and binds nothing.
 */
public class ContactsListItemRxBindingImpl extends RootOnlyBinding {

    public ContactsListItemRxBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
