package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This is the abstract view holder for the transfer search screen (voip_search): the query field
 * and the list of matching contacts.
 */
public abstract class VoipSearchBinding extends ViewDataBinding {

    public final RecyclerView contactList;
    public final EditText searchInput;

    protected VoipSearchBinding(Object bindingComponent, View root, int localFieldCount,
            RecyclerView contactList, EditText searchInput) {
        super(bindingComponent, root, localFieldCount);
        this.contactList = contactList;
        this.searchInput = searchInput;
    }
}
