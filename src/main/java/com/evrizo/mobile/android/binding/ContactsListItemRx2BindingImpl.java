package com.evrizo.mobile.android.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of contacts_list_item_rx2, the second contacts list row. No code reads views of it or
 * sets variables on it, so it holds just the root view and binds nothing.
 */
public class ContactsListItemRx2BindingImpl extends RootOnlyBinding {

    public ContactsListItemRx2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
