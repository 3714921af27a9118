package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.TaskExecutor;
import com.evrizo.mobile.android.contacts.ContactRecord;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Dialog that adds a private contact from a shared vCard (arguments lookup, lookupUri): the form is
 * filled from the vCard (ContactRecord), Save posts it as a personal contact
 * (ApiUris.personalContactsUri()) and refreshes the buddy list, where the server lists it.
 */
public class AddEditPrivateContactFragment extends DialogFragment {

    private EditText given;
    private EditText family;
    private EditText company;
    private EditText email;
    private LinearLayout phones;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_private_contact, container, false);
        given = (EditText) view.findViewById(R.id.private_contact_given);
        family = (EditText) view.findViewById(R.id.private_contact_family);
        company = (EditText) view.findViewById(R.id.private_contact_company);
        email = (EditText) view.findViewById(R.id.private_contact_email);
        phones = (LinearLayout) view.findViewById(R.id.private_contact_phones);
        view.findViewById(R.id.private_contact_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.private_contact_save).setOnClickListener(v -> save());
        if (getDialog() != null) {
            getDialog().setTitle(R.string.screen_add_private_contact);
        }
        String lookupUri = getArguments() != null ? getArguments().getString("lookupUri") : null;
        if (lookupUri != null) {
            ContactRecord record = new ContactRecord(inflater.getContext(), getArguments().getString("lookup"), Uri.parse(lookupUri));
            given.setText(record.givenName);
            family.setText(record.familyName);
            company.setText(record.company);
            email.setText(record.email);
            for (JSONObject phone : record.phoneNumbers) {
                addPhone(phone.optString("phoneNumber"), phone.optString("type"));
            }
        }
        if (phones.getChildCount() == 0) {
            addPhone("", "");
        }
        return view;
    }

    /** A phone field; the number's type (vCard TEL types, e.g. "work,voice") is its hint and tag. */
    private void addPhone(String number, String type) {
        EditText phone = new EditText(phones.getContext());
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setHint(TextUtils.isEmpty(type) ? getString(R.string.private_contact_phone) : type);
        phone.setTag(type);
        phone.setText(number);
        phones.addView(phone);
    }

    /** {"firstName","lastName","company","email","phoneNumbers":[{"phoneNumber","type"}]} of the form. */
    JSONObject toJson() throws JSONException {
        JSONObject contact = new JSONObject();
        contact.put("firstName", text(given));
        contact.put("lastName", text(family));
        contact.put("company", text(company));
        contact.put("email", text(email));
        JSONArray numbers = new JSONArray();
        for (int i = 0; i < phones.getChildCount(); i++) {
            EditText phone = (EditText) phones.getChildAt(i);
            if (!TextUtils.isEmpty(text(phone))) {
                numbers.put(new JSONObject().put("phoneNumber", text(phone)).put("type", phone.getTag()));
            }
        }
        contact.put("phoneNumbers", numbers);
        return contact;
    }

    private static String text(TextView view) {
        return view.getText().toString().trim();
    }

    private void save() {
        final Uri uri = ApiUris.personalContactsUri();
        final String body;
        try {
            body = toJson().toString();
        } catch (JSONException e) {
            return;
        }
        if (uri == null || (TextUtils.isEmpty(text(given)) && TextUtils.isEmpty(text(family)))) {
            Toast.makeText(requireContext(), R.string.private_contact_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        TaskExecutor.execute(() -> {
            boolean saved = false;
            try {
                HttpResponse response = HttpClient.getInstance().post(uri.toString(), body, "application/json; charset=utf-8");
                saved = response.getStatusCode() >= 200 && response.getStatusCode() < 300;
                if (!saved) {
                    response.handleError();
                }
            } catch (IOException e) {
                Logger2.error("AddEditPrivateContact", "saving the contact failed: {}", e.getMessage());
            }
            if (saved) {
                ContactsManager.getInstance().sync(true);
                EvrizoApplication.getInstance().sendBroadcast(new Intent("CONTACT_ADD_STATE").putExtra("state", 257));
            }
            final boolean done = saved;
            EvrizoApplication.runOnMain(() -> {
                Toast.makeText(EvrizoApplication.getInstance(), done ? R.string.private_contact_saved : R.string.private_contact_failed,
                        Toast.LENGTH_SHORT).show();
                if (done && isAdded()) {
                    dismiss();
                }
            });
        });
    }
}
