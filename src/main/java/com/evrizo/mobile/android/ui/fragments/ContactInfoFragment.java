package com.evrizo.mobile.android.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.ContactsListItemRx2BindingImpl;
import com.evrizo.mobile.android.binding.UserActivityDataBindingBindingImpl;
import com.evrizo.mobile.android.ui.viewmodel.ContactCallLogViewModel;

/**
 * Details of a history entry without a known contact (arguments from VoicemailFragment.Item.toBundle():
 * displayname, and number when it has one): the name and the entries of that number (else of that
 * name), over ContactCallLogViewModel.
 */
public class ContactInfoFragment extends Fragment {

    private UserActivityDataBindingBindingImpl binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.user_activity_data_binding, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        Bundle modelArguments = new Bundle();
        modelArguments.putString("name", arguments.getString("displayname"));
        modelArguments.putString("number", arguments.getString("number", ""));
        binding.setName(TextUtils.isEmpty(arguments.getString("displayname")) ? arguments.getString("number") : arguments.getString("displayname"));
        ContactCallLogViewModel viewModel = new ViewModelProvider(this).get(ContactCallLogViewModel.class);
        viewModel.setArguments(modelArguments);
        viewModel.getCallHistory().observe(getViewLifecycleOwner(), this::showHistory);
        viewModel.loadCallHistory();
    }

    /** One row per history entry: its kind and time, its number. */
    private void showHistory(Cursor cursor) {
        binding.userData.removeAllViews();
        for (boolean more = cursor != null && cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            String label = cursor.getString(cursor.getColumnIndex("itemType"));
            String time = cursor.getString(cursor.getColumnIndex("startTime"));
            if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                label += " " + DateUtils.formatDateTime(getContext(), Long.parseLong(time), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            } else if (!TextUtils.isEmpty(time)) {
                label += " " + time;
            }
            ContactsListItemRx2BindingImpl row = DataBindingUtil.inflate(getLayoutInflater(), R.layout.contacts_list_item_rx2, binding.userData, true);
            row.setLabel(label);
            row.setValue(cursor.getString(cursor.getColumnIndex("number")));
            row.executePendingBindings();
        }
    }
}
