package com.evrizo.mobile.android.ui.viewmodel;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.ChatsManager;
import com.evrizo.mobile.android.SettingsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

/**
 * Supplies the badge counts for the call-log screen: unseen missed calls, unheard voicemails and
 * chat sessions with matching messages. Each is re-queried when its content URI changes.
 */
public class CallLogViewModel extends AndroidViewModel {
    private Handler handler;
    private ContentObserver callLogObserver;
    private ContentObserver imSessionObserver;
    private boolean voicemailEnabled;
    private MutableLiveData<Cursor> missedCalls;
    private MutableLiveData<Cursor> imBadges;
    private MutableLiveData<Cursor> voicemails;

    public CallLogViewModel(@NonNull Application application) {
        super(application);
        handler = new Handler();
        callLogObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Logger2.debug("dbg", "onChange Called for callLogObserver!!!!!!11");
                EvrizoApplication.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A history change refreshes both missed calls and voicemails, since both
                        // come from the history URI. Both LiveData fields must already exist
                        // through their getters, or these calls throw.
                        loadMissedCalls(voicemailEnabled);
                        loadVoicemails();
                    }
                });
            }
        };
        imSessionObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Logger2.debug("dbg", "onChange Called for imSessionObserver!!!!!!11");
                // The observer already runs on this handler, so posting defers the reload to a
                // later turn of the same thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadImBadges();
                    }
                });
            }
        };
        // Read once at construction, so a later change to the setting is not seen until a new
        // ViewModel is created.
        voicemailEnabled = SettingsManager.getInstance().isEnabled("menu_voicemail", EvrizoApplication.getInstance().getApplicationContext());
        Logger2.debug("dbg", "Going to register callLogObserver !!!!!");
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.historyUri, true, callLogObserver);
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.imMessagesUri, true, imSessionObserver);
    }

    public void loadImBadges() {
        Logger2.debug("dbg", "fetchImSessionBadges Called");
        // The selection closes the provider's WHERE clause early and appends GROUP BY cid, so the
        // cursor has one row per session; it depends on the provider wrapping the selection in
        // parentheses.
        Cursor imBadgesCursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.imMessagesUri, new String[]{"cid"},
                "isRead = 1 AND mType = '" +
                        ChatsManager.MessageType.INCOMING_MESSAGE +
                        "' AND cid IN (SELECT cid FROM imsessions WHERE active=1)) GROUP BY ( cid", null, null);

        imBadges.postValue(imBadgesCursor);
    }

    public void loadVoicemails() {
        Cursor vmCursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri, new String[]{"itemId"},
                "(itemType = 'VOICEMAIL' AND data5 = 'false')",
                null, null);

        voicemails.postValue(vmCursor);
    }

    /**
     * Each getter creates its LiveData lazily and loads once. Observer callbacks that arrive
     * before the getter has been called would dereference null.
     */
    public MutableLiveData<Cursor> getMissedCalls() {
        if (missedCalls == null) {
            missedCalls = new MutableLiveData<>();
            loadMissedCalls(voicemailEnabled);
        }
        return missedCalls;
    }

    public MutableLiveData<Cursor> getImBadges() {
        if (imBadges == null) {
            imBadges = new MutableLiveData<>();
            loadImBadges();
        }
        return imBadges;
    }

    public MutableLiveData<Cursor> getVoicemails() {
        if (voicemails == null) {
            voicemails = new MutableLiveData<>();
            loadVoicemails();
        }
        return voicemails;
    }

    public void loadMissedCalls(boolean isVoicemailEnabled) {
        Cursor mcData;
        // When voicemail is enabled, only missed calls are counted; otherwise unheard voicemails
        // are added to the missed-call count.
        if (isVoicemailEnabled) {
            mcData = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri, new String[]{"itemId"},
                    "(itemType = 'MISSED_CALL' AND isSeen = 'false' AND hidden = 0 )",
                    null, null);
        } else {
            mcData = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.historyUri, new String[]{"itemId"},
                    "(itemType = 'MISSED_CALL' AND isSeen = 'false' AND hidden = 0 )"
                            + " OR " + "(itemType = 'VOICEMAIL' AND data5 = 'false')",
                    null, null);
        }
        missedCalls.postValue(mcData);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Logger2.debug("dbg", "Going to unRegister callLogObserver !!!!!");
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(callLogObserver);
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(imSessionObserver);
    }

}
