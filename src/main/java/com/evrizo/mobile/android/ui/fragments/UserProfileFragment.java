package com.evrizo.mobile.android.ui.fragments;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.binding.ContactsListItemRxBindingImpl;
import com.evrizo.mobile.android.ui.viewmodel.ContactDetailViewModel;

/**
 * Profile of a user (arguments id, displayname): another user's as ContactDetailsFragment shows a
 * contact; the user's own (own address or no id) from the personal details and the own presence
 * over ContactDetailViewModel.
 */
public class UserProfileFragment extends ContactDetailsFragment {

    @Override
    protected String contactId() {
        return getArguments() != null ? getArguments().getString("id") : null;
    }

    private boolean isOwnProfile() {
        String id = contactId();
        return TextUtils.isEmpty(id) || id.equals(AppPreferences.getInstance().getUserAddress());
    }

    @Override
    protected void showContact() {
        String name = getArguments() != null ? getArguments().getString("displayname") : null;
        if (!isOwnProfile()) {
            if (!TextUtils.isEmpty(name)) {
                binding.setName(name);
            }
            super.showContact();
            return;
        }
        binding.setName(TextUtils.isEmpty(name) ? AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserDisplayName,
                AppPreferences.getInstance().getUserAddress()) : name);
        ContactDetailViewModel own = new ViewModelProvider(this).get(ContactDetailViewModel.class);
        own.getContactDetails(true).observe(getViewLifecycleOwner(), this::showData);
        own.getPresence().observe(getViewLifecycleOwner(), this::showOwnPresence);
        watchAvatar(AppPreferences.getInstance().getUserAddress());
    }

    /** The own presence rows: type 5 activity (data1 id), type 4 note (data1). */
    private void showOwnPresence(Cursor cursor) {
        String activity = null;
        String note = null;
        for (boolean more = cursor != null && cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            if (type == 5) {
                activity = cursor.getString(cursor.getColumnIndex("data1"));
            } else if (type == 4) {
                note = cursor.getString(cursor.getColumnIndex("data1"));
            }
        }
        binding.setPresence(ContactsListItemRxBindingImpl.presenceText(activity, note));
    }
}
