package com.evrizo.mobile.android.ui.fragments;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.ContactsListItemRxBindingImpl;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.ContactsCursorAdapter;

/**
 * The home tab (0), the default tab of the menu: the buddy list the backend serves (the contacts
 * with inlist = 1; querying them refreshes them from the server). A tap selects a contact and opens
 * its details; a long tap offers to remove it from the list.
 */
public class HomeFragment extends Fragment {

    private ListView list;
    private ContactsCursorAdapter adapter;
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ContactsCursorAdapter(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(position));
        list.setOnItemLongClickListener((parent, view, position, id) -> askRemove(adapter.getItem(position)));
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        requireContext().getContentResolver().registerContentObserver(ContactsProvider.contactsUri, false, observer);
        load();
    }

    @Override
    public void onStop() {
        requireContext().getContentResolver().unregisterContentObserver(observer);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    private void load() {
        if (getContext() != null) {
            adapter.changeCursor(getContext().getContentResolver().query(ContactsProvider.contactsUri, null, null, null, null));
        }
    }

    private void open(int position) {
        list.setItemChecked(position, true);
        adapter.openDetails((MainFragmentActivity) requireActivity(), position);
    }

    private boolean askRemove(final ContentValues contact) {
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.contact_remove_question, ContactsListItemRxBindingImpl.displayName(contact)))
                .setPositiveButton(R.string.button_ok, (dialog, which) -> requireContext().getContentResolver().delete(
                        Uri.withAppendedPath(ContactsProvider.contactsUri, contact.getAsString("id")), null, null))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
        return true;
    }

    /**
     * @return true when the back key was used here (to clear the selection)
     */
    public boolean onBackPressed() {
        if (list != null && list.getCheckedItemPosition() != ListView.INVALID_POSITION) {
            clearSelection();
            return true;
        }
        return false;
    }

    public void clearSelection() {
        if (list != null) {
            list.clearChoices();
            list.requestLayout();
        }
    }
}
