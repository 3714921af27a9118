package com.evrizo.mobile.android.ui.voip;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.VoipSearchBinding;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactQuery;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

/**
 * Transfer by contact search, opened from the call screen's transfer button: each change of the
 * query searches the server's contacts list, and a tap on a contact transfers the current call to
 * the contact's number and closes the screen.
 */
public class VoipContactSearchActivity extends AppCompatActivity {

    private VoipSearchBinding binding;
    private ContactListAdapter adapter;
    /**
     * The query typed last; answers to older queries are dropped.
     */
    private String currentQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.voip_search);
        adapter = new ContactListAdapter(this);
        binding.contactList.setLayoutManager(new LinearLayoutManager(this));
        binding.contactList.setAdapter(adapter);
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignored
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignored
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    private void search(final String query) {
        currentQuery = query;
        if (TextUtils.isEmpty(query)) {
            adapter.onNext(new ContactQuery());
            return;
        }
        io.reactivex.Observable.fromCallable(new Callable<ContactQuery>() {
            @Override
            public ContactQuery call() throws Exception {
                return searchContacts(query);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new io.reactivex.functions.Predicate<ContactQuery>() {
                    @Override
                    public boolean test(ContactQuery result) {
                        return TextUtils.equals(query, currentQuery);
                    }
                })
                .subscribe(adapter);
    }

    /**
     * GET contactsListUri?query=...; an unconfigured app or a failed request gives no contacts.
     */
    static ContactQuery searchContacts(String query) throws Exception {
        Uri contactsUri = ApiUris.contactsListUri();
        if (contactsUri == null) {
            return new ContactQuery();
        }
        String url = contactsUri.buildUpon().appendQueryParameter("query", query).build().toString();
        HttpResponse response = HttpClient.getInstance().get(url);
        if (response.getStatusCode() != 200) {
            Logger2.info("VoipContactSearchActivity", "contact search failed: {}", response.getStatusCode());
            return new ContactQuery();
        }
        ContactQuery result = new Gson().fromJson(response.getBody(), ContactQuery.class);
        return result != null ? result : new ContactQuery();
    }

    /**
     * Called by a tapped contact row: the current call goes to the contact's number.
     */
    public void onContactSelected(ContactDTO contact) {
        Call call = CallManager.getInstance().getCurrentCall();
        if (call != null && !TextUtils.isEmpty(contact.getPhoneNumber())) {
            call.transferTo(contact.getPhoneNumber());
        }
        finish();
    }
}
