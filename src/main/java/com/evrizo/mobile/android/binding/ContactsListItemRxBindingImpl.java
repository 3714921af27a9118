package com.evrizo.mobile.android.binding;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.UserConfigManager;

/**
 * Binding of contacts_list_item_rx, a contacts list row: binds a contacts table row (variable
 * contact) as its name (first and last, else the id), its company or number, and its presence.
 * Pending work is a bitmask in dirtyFlags: 0x1 contact, 0x2 full rebind.
 */
public class ContactsListItemRxBindingImpl extends ViewDataBinding {

    public final TextView contactName;
    public final TextView contactDetail;
    public final TextView contactPresence;
    private ContentValues mContact;
    private long dirtyFlags = -1L;

    public ContactsListItemRxBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null));
    }

    private ContactsListItemRxBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        contactName = (TextView) bindings[1];
        contactDetail = (TextView) bindings[2];
        contactPresence = (TextView) bindings[3];
        contactName.setTag(null);
        contactDetail.setTag(null);
        contactPresence.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setContact(ContentValues contact) {
        mContact = contact;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    public ContentValues getContact() {
        return mContact;
    }

    /** The name of a contacts table row: first and last name, else the company, else its id. */
    public static String displayName(ContentValues contact) {
        String name = ((contact.getAsString("fname") != null ? contact.getAsString("fname") : "") + " "
                + (contact.getAsString("lname") != null ? contact.getAsString("lname") : "")).trim();
        if (TextUtils.isEmpty(name)) {
            name = !TextUtils.isEmpty(contact.getAsString("company")) ? contact.getAsString("company") : contact.getAsString("id");
        }
        return name;
    }

    /** A presence as shown: the activity's name (its id when the config does not know it) and the note. */
    public static String presenceText(String activityId, String note) {
        String text = activityId;
        if (!TextUtils.isEmpty(activityId)) {
            try {
                text = UserConfigManager.getInstance().getActivity(activityId).getName();
            } catch (IllegalActivityIdException e) {
                text = activityId;
            }
        }
        if (!TextUtils.isEmpty(note)) {
            text = TextUtils.isEmpty(text) ? note : text + " - " + note;
        }
        return text;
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
        ContentValues contact = mContact;
        if ((flags & 0x3L) != 0 && contact != null) {
            contactName.setText(displayName(contact));
            contactDetail.setText(!TextUtils.isEmpty(contact.getAsString("company")) ? contact.getAsString("company") : contact.getAsString("pnumber"));
            contactPresence.setText(presenceText(contact.getAsString("act_id"), contact.getAsString("note")));
        }
    }
}
