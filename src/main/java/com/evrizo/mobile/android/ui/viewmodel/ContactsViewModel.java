/*
 * Offers a LiveData cursor over every row under the provider's personal presence URI and keeps it
 * current. An observer registered on that URI and its descendants sends each change through
 * EvrizoApplication.runOnMain and then requeries. loadContacts returns early until getContacts has
 * created the LiveData, so the first getContacts call does the first load. onCleared unregisters
 * the observer.
 */
package com.evrizo.mobile.android.ui.viewmodel;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class ContactsViewModel extends AndroidViewModel {
    private Handler handler;
    private MutableLiveData<Cursor> contacts;
    private ContentObserver contactsObserver;

    public ContactsViewModel(@NonNull Application application) {
        super(application);
        handler = new Handler();
        contactsObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Logger2.debug("dbg", "onChange Called for contentresolver URI");
                EvrizoApplication.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        loadContacts();
                    }
                });
            }
        };
        /*
         * Register the contacts observer, also notified for changes on descendant URIs.
         */
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.personalPresenceUri, true, contactsObserver);
    }

    private void loadContacts() {
        // Guards against a change notification that arrives before anything has asked for the
        // contacts.
        if (contacts == null) return;
        Cursor completeContactsCursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalPresenceUri, null, null, null, null);
        contacts.postValue(completeContactsCursor);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(contactsObserver);
    }

    /**
     * Later calls hand back the same LiveData, which the observer keeps refreshing, instead of
     * querying again.
     */
    public MutableLiveData<Cursor> getContacts() {
        if (contacts == null) {
            contacts = new MutableLiveData<>();
            loadContacts();
        }
        return contacts;
    }
}
