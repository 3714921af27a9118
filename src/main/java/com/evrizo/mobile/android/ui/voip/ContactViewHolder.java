/*
 * Holds one contact row's data binding and sets a ContactDTO into it when the RecyclerView binds
 * that row.
 */
package com.evrizo.mobile.android.ui.voip;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.binding.ContactRowBinding;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    private final ContactRowBinding binding;

    public ContactViewHolder(ContactRowBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(ContactDTO item) {
        binding.setContact(item);
    }
}
