/*
 * Supplies the signed-in user's own contact details and presence as LiveData cursors read from the
 * app's contacts provider. The constructor registers three observers: a change under the
 * details-with-fields URI reloads the full details, a change under the no-fields URI reloads the
 * reduced details, and a change under the presence URI reloads presence, each reload posted onto
 * the shared handler. Loads do nothing until the matching getter has created its LiveData, so the
 * first getter call both creates and fills it. onCleared unregisters all three observers.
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

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class ContactDetailViewModel extends AndroidViewModel {
    private Handler handler;
    private ContentObserver contactDetailObserver;
    private ContentObserver contactDetailNoFieldObserver;
    private ContentObserver presenceObserver;
    private MutableLiveData<Cursor> presence;
    private MutableLiveData<Cursor> contactDetails;

    public ContactDetailViewModel(@NonNull Application application) {
        super(application);
        // A Handler made with no Looper argument binds to the constructing thread's looper, so
        // observer callbacks and the reloads they post run on that thread.
        handler = new Handler();
        contactDetailObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Logger2.debug("dbg", "onChange Called for contactDetailObserver");
                // The URI that fired decides the flag, not the flag the screen first asked for, so
                // a later change on either URI sets which field set the details LiveData carries.
                handler.post(() -> loadContactDetails(true));
            }
        };

        contactDetailNoFieldObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Logger2.debug("dbg", "onChange Called for contactDetailNoFieldObserver");
                handler.post(() -> loadContactDetails(false));
            }
        };

        presenceObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Logger2.debug("dbg", "onChange Called for presenceObserver");
                handler.post(() -> loadPresence());
            }
        };
        /* Register the detail observer with fields and NoFields url */
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.personalDetailsUri, true, contactDetailObserver);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.personalDetailsNoFieldsUri, true, contactDetailNoFieldObserver);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.personalPresenceUri, true, presenceObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        /* Unregister all observers. */
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(contactDetailObserver);
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(contactDetailNoFieldObserver);
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(presenceObserver);
    }

    public void loadPresence() {
        // Skips the load if an observer fires before getPresence() has created the LiveData;
        // getPresence() loads it on first call.
        if (presence == null) {
            return;
        }
        // No selection is given, so every presence row the provider returns goes into the posted
        // cursor.
        Cursor myPresenceCursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalPresenceUri, null, null, null, null);
        presence.postValue(myPresenceCursor);
    }

    public MutableLiveData<Cursor> getPresence() {
        if (presence == null) {
            presence = new MutableLiveData<>();
            loadPresence();
        }
        return presence;
    }

    public void loadContactDetails(boolean isContactMoreFieldsEnabled) {
        if (contactDetails == null) {
            return;
        }
        Cursor contactDetailsCursor;
        if (isContactMoreFieldsEnabled) {
            // Both queries keep rows whose cid equals the user's address plus rows with no cid at
            // all; for address "u1", rows with cid "u1" or NULL match and rows with cid "u2" do
            // not.
            contactDetailsCursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalDetailsUri,
                    null, "cid = ? OR cid IS NULL",
                    new String[]{AppPreferences.getInstance().getUserAddress()}, null);
        } else {
            contactDetailsCursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalDetailsNoFieldsUri,
                    null, "cid = ? OR cid IS NULL",
                    new String[]{AppPreferences.getInstance().getUserAddress()}, null);
        }
        contactDetails.postValue(contactDetailsCursor);
    }

    /**
     * The flag is used only on the first call; later calls return the existing LiveData without
     * reloading, whatever flag they pass.
     */
    public MutableLiveData<Cursor> getContactDetails(boolean isMoreFieldsEnabled) {
        if (contactDetails == null) {
            contactDetails = new MutableLiveData<>();
            loadContactDetails(isMoreFieldsEnabled);
        }
        return contactDetails;
    }
}
