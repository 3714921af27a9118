/*
 * Looks up a phone number in the platform contacts and reads the app's call-history rows for one
 * contact, handing both out as LiveData cursors. The number and name come from a Bundle given
 * through setArguments, which has to be set before lookupContact or loadCallHistory run, since
 * both read it. A content observer on the history URI and its descendants reloads the history
 * after each change by handing the reload to EvrizoApplication.runOnMain, and onCleared
 * unregisters it.
 */
package com.evrizo.mobile.android.ui.viewmodel;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class ContactCallLogViewModel extends AndroidViewModel {
    private Handler handler;
    private Bundle args;
    private ContentObserver numberObserver;
    private MutableLiveData<Cursor> phoneLookup;
    private MutableLiveData<Cursor> callHistory;

    public ContactCallLogViewModel(@NonNull Application application) {
        super(application);
        handler = new Handler();
        // The observer's callbacks arrive through the handler, and the reload is then passed on to
        // EvrizoApplication.runOnMain rather than run inline.
        numberObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                EvrizoApplication.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        loadCallHistory();
                    }
                });
            }
        };
        phoneLookup = new MutableLiveData<>();
        callHistory = new MutableLiveData<>();
        // Passing true also reports changes to URIs below the history URI, so any update under it
        // triggers a reload.
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.historyUri, true, numberObserver);
    }

    public void setArguments(Bundle args) {
        this.args = args;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(numberObserver);
    }

    public MutableLiveData<Cursor> lookupContact() {
        // A new LiveData is made on every call, so anything observing an instance returned earlier
        // does not receive this lookup.
        phoneLookup = new MutableLiveData<>();
        // With an empty number the LiveData is returned without any value posted.
        if (Uri.encode(args.getString("number")) == null || Uri.encode(args.getString("number")).length() == 0) {
            return phoneLookup;
        }

        // The number is percent-encoded as a path segment, e.g. "+1 555" becomes "%2B1%20555", so
        // spaces and plus signs survive inside the lookup URI.
        Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(args.getString("number")));
        Cursor data = EvrizoApplication.getInstance().getContentResolver().query(
                filterUri,
                null,
                null,
                null,
                null
        );
        phoneLookup.postValue(data);
        return phoneLookup;
    }

    public MutableLiveData<Cursor> getCallHistory() {
        if (callHistory == null) {
            loadCallHistory();
        }
        return callHistory;
    }

    public void loadCallHistory() {
        EvrizoApplication.getInstance().grantUriPermission(EvrizoApplication.getInstance().getPackageName(), ContactsProvider.historyUri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // With no number the history is matched by display name instead, e.g. number "" and name
        // "Ann" queries displayName = "Ann". Both branches sort by startTime descending, so the
        // newest call comes first.
        if (Uri.encode(args.getString("number")) == null || Uri.encode(args.getString("number")).length() == 0) {
            Cursor data = EvrizoApplication.getInstance().getContentResolver().query(
                    ContactsProvider.historyUri,
                    null,
                    "displayName = ?",
                    new String[]{args.getString("name")},
                    "startTime" + " desc");

            callHistory.postValue(data);
        } else {
            Cursor data = EvrizoApplication.getInstance().getContentResolver().query(
                    ContactsProvider.historyUri,
                    null,
                    "number = ?",
                    new String[]{args.getString("number")},
                    "startTime" + " desc");
            callHistory.postValue(data);
        }
    }
}
