package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of contacts_list_item_rx2, one number, address or field of a contact's details: the
 * variables label and value. Pending work is a bitmask in dirtyFlags: 0x1 label, 0x2 value, 0x4
 * full rebind.
 */
public class ContactsListItemRx2BindingImpl extends ViewDataBinding {

    public final TextView contactDataLabel;
    public final TextView contactDataValue;
    private String mLabel;
    private String mValue;
    private long dirtyFlags = -1L;

    public ContactsListItemRx2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private ContactsListItemRx2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        contactDataLabel = (TextView) bindings[1];
        contactDataValue = (TextView) bindings[2];
        contactDataLabel.setTag(null);
        contactDataValue.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setLabel(String label) {
        mLabel = label;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    public void setValue(String value) {
        mValue = value;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        if ((flags & 0x5L) != 0) {
            contactDataLabel.setText(mLabel);
        }
        if ((flags & 0x6L) != 0) {
            contactDataValue.setText(mValue);
        }
    }
}
