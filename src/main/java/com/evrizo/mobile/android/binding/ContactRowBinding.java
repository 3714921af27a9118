package com.evrizo.mobile.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

/**
 * This is the abstract view holder for one contact of the transfer search (voip_search_row),
 * bound by VoipSearchRowBindingImpl.
 */
public abstract class ContactRowBinding extends ViewDataBinding {

    public final TextView contactName;
    public final TextView contactNumber;

    protected ContactDTO mContact;

    protected ContactRowBinding(Object bindingComponent, View root, int localFieldCount,
            TextView contactName, TextView contactNumber) {
        super(bindingComponent, root, localFieldCount);
        this.contactName = contactName;
        this.contactNumber = contactNumber;
    }

    public abstract void setContact(ContactDTO contact);

    public static ContactRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.voip_search_row, root, attachToRoot);
    }
}
