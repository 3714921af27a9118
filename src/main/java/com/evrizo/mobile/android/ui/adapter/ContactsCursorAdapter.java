package com.evrizo.mobile.android.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import androidx.databinding.DataBindingUtil;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.ContactsListItemRxBindingImpl;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

/**
 * Rows of contacts table rows (contacts_list_item_rx) for the buddy list and the contacts search;
 * getItem gives the row as ContentValues.
 */
public class ContactsCursorAdapter extends CursorAdapter {

    public ContactsCursorAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public ContentValues getItem(int position) {
        Cursor cursor = (Cursor) super.getItem(position);
        ContentValues row = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, row);
        return row;
    }

    /** Opens the details of the contact at the position. */
    public void openDetails(MainFragmentActivity activity, int position) {
        ContentValues contact = getItem(position);
        activity.showContactDetails(contact.getAsString("id"), ContactsListItemRxBindingImpl.displayName(contact), null, null, null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ContactsListItemRxBindingImpl binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.contacts_list_item_rx, parent, false);
        return binding.getRoot();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // the root holds its binding as its tag
        ContactsListItemRxBindingImpl binding = (ContactsListItemRxBindingImpl) view.getTag();
        ContentValues row = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, row);
        binding.setContact(row);
        binding.executePendingBindings();
    }
}
