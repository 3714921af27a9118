package com.evrizo.mobile.android.ui.fragments;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.ContactsCursorAdapter;

/**
 * The contacts tab (2): the contacts known here, or, once a query is typed, the directory search
 * (ContactsManager stores the server's matches, the store lists them). A tap opens the contact's
 * details.
 */
public class ContactsFragment extends Fragment {

    public interface Listener {
        void onContactUpdated(String contactId, String displayName);

        void onDetailsCleared(Bundle arguments);
    }

    private ContactsCursorAdapter adapter;
    private String query = "";
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        adapter = new ContactsCursorAdapter(inflater.getContext());
        ListView list = (ListView) view.findViewById(R.id.contacts_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> adapter.openDetails((MainFragmentActivity) requireActivity(), position));
        ((EditText) view.findViewById(R.id.contacts_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                query = s.toString().trim();
                if (!TextUtils.isEmpty(query)) {
                    ContactsManager.getInstance().refreshContacts(query);
                }
                load();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        requireContext().getContentResolver().registerContentObserver(ContactsProvider.contactsUri, false, observer);
        ContactsManager.getInstance().refreshContacts("");
        load();
    }

    @Override
    public void onStop() {
        requireContext().getContentResolver().unregisterContentObserver(observer);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    private void load() {
        if (getContext() == null) {
            return;
        }
        if (TextUtils.isEmpty(query)) {
            adapter.changeCursor(getContext().getContentResolver().query(ContactsProvider.rawContactsUri, null, null, null, "fname"));
        } else {
            adapter.changeCursor(getContext().getContentResolver().query(
                    Uri.withAppendedPath(ContactsProvider.contactsUri, Uri.encode(query)), null, null, null, "fname"));
        }
    }
}
