/*
 * Keeps three cursors about one contact, each exposed as LiveData that is created and queried on
 * first request: its vCard row, its raw-contacts row, and its history rows sorted by start time,
 * newest first. A content observer registered on the three provider URIs reruns the matching query
 * when the provider reports a change, and onCleared unregisters it. The contact id is the
 * "contact.id" string in the Bundle given to setArguments. That Bundle must be set before a
 * getter's first call for that getter's initial load to run.
 */
package com.evrizo.mobile.android.ui.viewmodel;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class ContactDataViewModel extends AndroidViewModel {
    /**
     * new Handler() binds to the looper of the thread that constructs the view model, and observer
     * callbacks are delivered there before being handed to runOnMain.
     */
    private Handler handler = new Handler();
    private Bundle arguments;
    private MutableLiveData<Cursor> uriCursor;
    private MutableLiveData<Cursor> idCursor;
    private MutableLiveData<Cursor> historyCursor;

    /**
     * Registration includes descendants, but only an exact match on one of the three base URIs
     * reloads anything. Each reload reads the arguments field when it runs, and a loader whose
     * LiveData has not been requested yet returns without querying.
     */
    private ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, final Uri changedUri) {
            Logger2.log("amk", "onChange Called for " + changedUri.toString());
            EvrizoApplication.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (ContactsProvider.historyUri.equals(changedUri)) {
                        loadHistory(arguments);
                    } else if (ContactsProvider.vcardUri.equals(changedUri)) {
                        loadByUri(arguments);
                    } else if (ContactsProvider.rawContactsUri.equals(changedUri)) {
                        loadById(arguments);
                    }
                }
            });
        }
    };

    public ContactDataViewModel(Application application) {
        super(application);
        // All three registrations share one observer instance, so the single unregister call in
        // onCleared removes every one of them.
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.historyUri, true, observer);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.vcardUri, true, observer);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.rawContactsUri, true, observer);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Returns early when no arguments are set or getUriCursor has not run yet; otherwise the id is
     * appended as a path segment, e.g. id "42" queries vcardUri/42.
     */
    public void loadByUri(Bundle arguments) {
        if (arguments == null || uriCursor == null) {
            return;
        }
        Uri vcardUriWithId = Uri.withAppendedPath(ContactsProvider.vcardUri, arguments.getString("contact.id"));
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(vcardUriWithId, null, null, null, null);
        // postValue delivers the cursor, which may be null, to observers on the main thread; if
        // several posts arrive before dispatch, only the last is delivered.
        uriCursor.postValue(cursor);
    }

    public void setArguments(Bundle bundle) {
        this.arguments = bundle;
    }

    public MutableLiveData<Cursor> getIdCursorLiveData() {
        if (idCursor == null) {
            // The LiveData is created before loading because loadById skips its query while
            // idCursor is null.
            idCursor = new MutableLiveData<>();
            loadById(arguments);
        }
        return idCursor;
    }

    /**
     * Returns the contact's row (raw contacts by id), the same LiveData as getIdCursorLiveData.
     */
    public MutableLiveData<Cursor> getIdCursor() {
        return getIdCursorLiveData();
    }

    public MutableLiveData<Cursor> getHistoryCursor() {
        if (historyCursor == null) {
            historyCursor = new MutableLiveData<>();
            loadHistory(arguments);
        }
        return historyCursor;
    }

    public MutableLiveData<Cursor> getUriCursor() {
        if (uriCursor == null) {
            uriCursor = new MutableLiveData<>();
            loadByUri(arguments);
        }
        return uriCursor;
    }

    public void loadById(Bundle arguments) {
        if (arguments == null || idCursor == null) {
            return;
        }
        // The contact id is bound as a selection argument to the "id = ?" clause rather than
        // concatenated into it.
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.rawContactsUri, null,
                "id = ?", new String[]{arguments.getString("contact.id")}, null);
        idCursor.postValue(cursor);
    }

    public void loadHistory(Bundle arguments) {
        if (arguments == null || historyCursor == null) {
            return;
        }
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri,
                null, "contactId = ?", new String[]{arguments.getString("contact.id")}, "startTime desc");
        historyCursor.postValue(cursor);
    }
}
