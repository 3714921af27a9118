package com.evrizo.mobile.android.binding;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.ui.voip.VoipContactSearchActivity;

/**
 * Binds one contact of the transfer search: the display name (or first and last name) and the
 * phone number. A tap on the row hands the contact to the search screen, which transfers the call
 * to it. Pending work is a bitmask in dirtyFlags: 0x1 contact, 0x2 full rebind.
 */
public class VoipSearchRowBindingImpl extends ContactRowBinding implements ClickListener.ViewClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout rootLayout;
    private final View.OnClickListener rowListener;
    private long dirtyFlags = -1L;

    public VoipSearchRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private VoipSearchRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
                , (TextView) bindings[2]
        );
        this.contactName.setTag(null);
        this.contactNumber.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        rowListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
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
    public void setContact(ContactDTO contact) {
        this.mContact = contact;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ContactDTO contact = this.mContact;
        String name = null;
        String number = null;

        if ((dirtyFlags & 0x3L) != 0) {
            if (contact != null) {
                name = contact.getDisplayName();
                if (TextUtils.isEmpty(name)) {
                    name = TextUtils.join(" ", new String[] {
                            contact.getFirstName() != null ? contact.getFirstName() : "",
                            contact.getLastName() != null ? contact.getLastName() : ""}).trim();
                }
                number = contact.getPhoneNumber();
            }
            this.contactName.setText(name);
            this.contactNumber.setText(number);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.rootLayout.setOnClickListener(rowListener);
        }
    }

    @Override
    public final void handleClick(int sourceId, View callbackArg_0) {
        ContactDTO contact = mContact;
        Context context = getRoot().getContext();
        if (contact != null && context instanceof VoipContactSearchActivity) {
            ((VoipContactSearchActivity) context).onContactSelected(contact);
        }
    }
}
