/*
 * Keeps a LiveData of a Cursor over the Recents data and runs the query again whenever any of six
 * watched content URIs changes. loadCursorLiveData creates the LiveData and runs the first query,
 * and queryCursor does nothing before that. The caller also calls registerObservers, plus
 * setArguments, setUriType and setAlternateMode, whose values the observer's re-query reads.
 * onCleared unregisters the observer. Each query picks a URI and a selection from the type and the
 * voicemail menu setting, then posts the new cursor to the LiveData.
 */
package com.evrizo.mobile.android.ui.viewmodel;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.SettingsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.providers.ContactsProvider;

/*
   ViewModel of Recents list.
 */

public class CommunicationHistoryViewModel extends AndroidViewModel {

    /**
     * Null until loadCursorLiveData first runs; queryCursor treats null as not yet loaded and
     * returns without querying.
     */
    private MutableLiveData<Cursor> cursorLiveData;

    /**
     * Built with no looper argument, so it is bound to the looper of the thread that constructs
     * the ViewModel, and observer callbacks are delivered there.
     */
    private Handler handler = new Handler();
    private boolean alternateMode = false;
    /**
     * Set by setArguments and used by every observer-driven re-query, separately from the bundle
     * given to loadCursorLiveData.
     */
    private Bundle arguments;
    private int uriType;
/*
  ContentObserver defined for Recents contentresolver values , to listen to changes in data-base.
 */

    private ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.log("ComHistListFragmentViewModel", "onChange Called for *!*!*!*!*!*" + uri.toString());
            // The re-query runs through runOnMain and reads the stored arguments, so a contact
            // filter given to setArguments also applies to refreshes.
            EvrizoApplication.runOnMain(new Runnable() {
                @Override
                public void run() {
                    queryCursor(arguments);
                }
            });
        }
    };

    public CommunicationHistoryViewModel(Application application) {
        super(application);

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EvrizoApplication.getInstance()
                .getContentResolver()
                .unregisterContentObserver(observer);
        Logger2.log("ComHistListFragmentViewModel", "observer cleared *!*!*!*!*!*");
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    /**
     * One observer watches all six URIs and their descendants, and a change on any of them
     * triggers a full re-query. This is separate from loading, so a cursor loaded without this
     * call is never refreshed.
     */
    public void registerObservers() {
        EvrizoApplication.getInstance()
                .getContentResolver()
                .registerContentObserver(ContactsProvider.missedCallsUri, true, observer);
        EvrizoApplication.getInstance()
                .getContentResolver()
                .registerContentObserver(ContactsProvider.voicemailsUri, true, observer);
        EvrizoApplication.getInstance()
                .getContentResolver()
                .registerContentObserver(ContactsProvider.inboxNoVoicemailUri, true, observer);
        EvrizoApplication.getInstance()
                .getContentResolver()
                .registerContentObserver(ContactsProvider.inboxUri, true, observer);
        EvrizoApplication.getInstance()
                .getContentResolver()
                .registerContentObserver(ContactsProvider.historyUri, true, observer);
        EvrizoApplication.getInstance()
                .getContentResolver()
                .registerContentObserver(CommunicationHistoryProvider.CONTENT_URI, true, observer);
        Logger2.log("ComHistListFragmentViewModel", "observer set *!*!*!*!*!*");

    }

    public void setAlternateMode(boolean alternateMode) {
        this.alternateMode = alternateMode;
    }

    public void setUriType(int uriType) {
        this.uriType = uriType;
    }

    /*
     Queries the Recents data from the content providers and publishes the cursor.
     */
    public void queryCursor(Bundle bundle) {

        // Stops observer calls that arrive before loadCursorLiveData has created the LiveData.
        if (cursorLiveData == null) {
            return;
        }
        Cursor cursor;

        String sel = null;
        String[] args = null;
        // A uri_type key in the bundle overrides the type from setUriType; without that key the
        // stored type is used.
        int type = uriType;
        if (bundle != null) {
            if (bundle.containsKey("uri_type")) {
                type = bundle.getInt("uri_type");
            }
            // A contact_id key limits any of the three queries to that contact through a bound
            // argument.
            if (bundle.containsKey("contact_id")) {
                args = new String[1];
                args[0] = bundle.getString("contact_id");
                sel = "contactId = ?";
            }
        }

        switch (type) {
            case 20:
                // missed calls
                if (!SettingsManager.getInstance().isEnabled("menu_voicemail",
                        EvrizoApplication.getInstance())) {
                    // Extends a contact filter if there is one. With contact_id the selection
                    // becomes "contactId = ? AND hidden is not '1'"; otherwise the hidden clause
                    // stands alone.
                    if (!TextUtils.isEmpty(sel)) {
                        sel += " AND hidden is not '1'";
                    } else {
                        sel = "hidden is not '1'";
                    }
                }
                cursor = EvrizoApplication.getInstance().getContentResolver().query(
                        ContactsProvider.missedCallsUri, null,
                        sel, args, null);
                // postValue delivers the cursor to observers on the main thread, so this query can
                // run on any thread.
                cursorLiveData.postValue(cursor);
                break;
            case 21:
                // inbox
                if (alternateMode) {
                    cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.voicemailsUri, null, sel, args, null);
                } else if (SettingsManager.getInstance().isEnabled("menu_voicemail",
                        EvrizoApplication.getInstance())) {
                    cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.inboxNoVoicemailUri, null, sel, args, null);
                } else {
                    cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.inboxUri, null, sel, args, null);
                }
                cursorLiveData.postValue(cursor);
                break;
            default:
                // With the voicemail menu enabled, history drops VOICEMAIL rows. With it disabled,
                // hidden rows are dropped instead, as in the missed calls case.
                if (SettingsManager.getInstance().isEnabled("menu_voicemail",
                        EvrizoApplication.getInstance())) {
                    sel = TextUtils.isEmpty(sel) ? "itemType NOT IN ('VOICEMAIL')" : sel + " AND itemType NOT IN ('VOICEMAIL')";
                } else {
                    if (!TextUtils.isEmpty(sel)) {
                        sel += " AND hidden is not '1'";
                    } else {
                        sel = "hidden is not '1'";
                    }
                }
                cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri, null, sel, args, null);
                cursorLiveData.postValue(cursor);
                break;
        }

    }
/*
  Creates the live data on the first call and loads the cursor into it.
 */
    public MutableLiveData<Cursor> loadCursorLiveData(Bundle bundle) {
        // Only the first call queries, using the given bundle; later calls return the same
        // LiveData and ignore their bundle.
        if (cursorLiveData == null) {
            cursorLiveData = new MutableLiveData<Cursor>();
            queryCursor(bundle);
        }
        return cursorLiveData;
    }
}
