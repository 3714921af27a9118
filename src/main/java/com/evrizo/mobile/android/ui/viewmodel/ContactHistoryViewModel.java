/*
 * Exposes one contact's history rows, newest start time first, as LiveData that is created and
 * queried on first request. A content observer on the history URI and its descendants requeries on
 * every reported change, without checking which URI changed, and onCleared unregisters it. The
 * contact id is the "contact.id" string from the Bundle passed to setArguments, which must be set
 * before getHistory for the first load to run.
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

public class ContactHistoryViewModel extends AndroidViewModel {
    private Handler handler = new Handler();
    private Bundle arguments;
    private MutableLiveData<Cursor> history;

    public void setArguments(Bundle bundle) {
        arguments = bundle;
    }


    private ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.log("amk", "onChange Called for " + uri.toString());
            EvrizoApplication.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Reads the arguments field when the runnable executes, so a later
                    // setArguments call is picked up on the next change.
                    loadHistory(arguments);
                }
            });
        }
    };

    public ContactHistoryViewModel(Application application) {
        super(application);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.historyUri,true,observer);
    }

    public MutableLiveData<Cursor> getHistory() {
        if(history==null) {
            // Created before loading because loadHistory returns without querying while history is
            // null.
            history = new MutableLiveData<>();
            loadHistory(arguments);
        }
        return history;
    }

    public void loadHistory(Bundle arguments) {
        if (arguments==null || history==null) {
            return;
        }
        // The id is bound as a selection argument, and the sort clause puts the latest start time
        // first.
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri,
                null, "contactId = ?", new String[]{arguments.getString("contact.id")}, "startTime desc");
        history.postValue(cursor);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(observer);
    }
}
