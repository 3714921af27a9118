package com.evrizo.mobile.android.ui.fragments;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evrizo.mobile.android.DirectoryField;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.VcardShare;
import com.evrizo.mobile.android.binding.ContactsListItemRx2BindingImpl;
import com.evrizo.mobile.android.binding.ContactsListItemRxBindingImpl;
import com.evrizo.mobile.android.binding.UserActivityDataBindingBindingImpl;
import com.evrizo.mobile.android.presence.PresenceCallback;
import com.evrizo.mobile.android.presence.PresenceService;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.ui.viewmodel.ContactDataViewModel;

/**
 * Details of a contact (arguments contact.id, contactDTO, vcardDTO, profilePicture): name, presence
 * (the stored one, refreshed through PresenceService), avatar (the images table, loaded by
 * ContactAvatarManager) and the vCard rows (numbers, email, company, address, fields), over
 * ContactDataViewModel; Share sends the contact as a vCard.
 */
public class ContactDetailsFragment extends Fragment {

    protected UserActivityDataBindingBindingImpl binding;
    protected ContactDataViewModel viewModel;
    private Bitmap avatar;
    private ContentObserver avatarObserver;

    public static ContactDetailsFragment newInstance() {
        return new ContactDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.user_activity_data_binding, container, false);
        return binding.getRoot();
    }

    /** The contact shown. */
    protected String contactId() {
        return getArguments() != null ? getArguments().getString("contact.id") : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        ContactDTO contact = arguments.getParcelable("contactDTO");
        binding.setName(contact != null && !TextUtils.isEmpty(contact.getDisplayName()) ? contact.getDisplayName() : contactId());
        byte[] picture = arguments.getByteArray("profilePicture");
        if (picture != null) {
            showAvatar(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        }
        showContact();
    }

    /** Binds the contact's row, vCard rows, avatar and presence, and offers sharing it. */
    protected void showContact() {
        final Bundle modelArguments = new Bundle();
        modelArguments.putString("contact.id", contactId());
        viewModel = new ViewModelProvider(this).get(ContactDataViewModel.class);
        viewModel.setArguments(modelArguments);
        viewModel.getIdCursor().observe(getViewLifecycleOwner(), this::showRow);
        viewModel.getUriCursor().observe(getViewLifecycleOwner(), this::showData);
        watchAvatar(contactId());
        PresenceService.getInstance().refreshIfStale(contactId(), requireContext(), new PresenceCallback() {
            @Override
            public void onSuccess() {
                viewModel.loadById(modelArguments);
            }

            @Override
            public void onFailure() {
            }
        });
        binding.userShare.setVisibility(View.VISIBLE);
        binding.userShare.setOnClickListener(v -> share());
    }

    /** Shares the DTOs the screen was given, else the contact as the server has it. */
    private void share() {
        ContactDTO contact = getArguments() != null ? getArguments().getParcelable("contactDTO") : null;
        VcardDTO vcard = getArguments() != null ? getArguments().getParcelable("vcardDTO") : null;
        if (contact != null && vcard != null) {
            VcardShare.getInstance(requireContext().getApplicationContext()).shareContact(contact, vcard, avatar);
        } else {
            VcardShare.getInstance(requireContext().getApplicationContext()).shareContactById(contactId());
        }
    }

    /** The contacts table row: name and presence. */
    private void showRow(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            binding.setName(ContactsListItemRxBindingImpl.displayName(row));
            binding.setPresence(ContactsListItemRxBindingImpl.presenceText(row.getAsString("act_id"), row.getAsString("note")));
        }
    }

    /** One row per vCard row (type, data1, data2, ...), labelled by its type. */
    protected void showData(Cursor cursor) {
        binding.userData.removeAllViews();
        for (boolean more = cursor != null && cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String value = cursor.getString(cursor.getColumnIndex("data1"));
            String data2 = cursor.getString(cursor.getColumnIndex("data2"));
            String label;
            switch (type) {
                case 1: label = getString(R.string.contact_label_name); break;
                case 3: label = getString(R.string.contact_label_company);
                    value = TextUtils.isEmpty(data2) ? value : value + ", " + data2; break;
                case 7: label = getString(R.string.contact_label_email); break;
                case 8: label = getString(R.string.contact_label_work); break;
                case 9: label = getString(R.string.contact_label_home); break;
                case 10: label = getString(R.string.contact_label_mobile); break;
                case 11: label = getString(R.string.contact_label_fax); break;
                case 13: label = getString(R.string.contact_label_phone); break;
                case 14: label = getString(R.string.contact_label_address);
                    value = join(value, data2, cursor.getString(cursor.getColumnIndex("data3")),
                            cursor.getString(cursor.getColumnIndex("data5")), cursor.getString(cursor.getColumnIndex("data4"))); break;
                case 100: DirectoryField field = UserConfigManager.getInstance().getDirectoryField(data2);
                    label = field != null ? field.getTitle() : data2; break;
                case 101: label = getString(R.string.contact_label_group); break;
                default: continue;
            }
            ContactsListItemRx2BindingImpl row = DataBindingUtil.inflate(getLayoutInflater(), R.layout.contacts_list_item_rx2, binding.userData, true);
            row.setLabel(label);
            row.setValue(value);
            row.executePendingBindings();
        }
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? ", " : "").append(part);
            }
        }
        return text.toString();
    }

    /** Shows the stored avatar of the id and again whenever it is stored anew. */
    protected void watchAvatar(final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final Uri imageUri = Uri.withAppendedPath(ContactsProvider.imageUri, id);
        avatarObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                loadAvatar(imageUri);
            }
        };
        requireContext().getContentResolver().registerContentObserver(imageUri, false, avatarObserver);
        loadAvatar(imageUri);
    }

    private void loadAvatar(Uri imageUri) {
        if (getContext() == null) {
            return;
        }
        Cursor cursor = getContext().getContentResolver().query(imageUri, new String[] {"data"}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getBlob(0) != null) {
                byte[] data = cursor.getBlob(0);
                showAvatar(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void showAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            avatar = bitmap;
            binding.setAvatar(bitmap);
        }
    }

    @Override
    public void onDestroyView() {
        if (avatarObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(avatarObserver);
            avatarObserver = null;
        }
        super.onDestroyView();
    }
}
