package com.evrizo.mobile.android.ui.viewmodel;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

/*
    ViewModel holding the messages of one conversation session.
 */
public class MessageListViewModel extends AndroidViewModel {
    private static final String[] projection = {"_id", "cid", "mId", "mData",
            "time", "mType", "isRead"};
    /**
     * new Handler() binds to the Looper of the thread that builds the ViewModel, and observer
     * callbacks are delivered there.
     */
    private Handler handler = new Handler();
    //Our live data. Points to a cursor of Sql Operations
    private MutableLiveData<Cursor> messages;

    // Cursor most recently posted to messages, closed when replaced or when the ViewModel is cleared
    private Cursor currentCursor;

    private String sessionId;

    // ContentObserver to listen to IM message changes in the ContactsProvider
    private ContentObserver observer = new ContentObserver(handler) {
        // Fires for any change at or below imMessagesUri, because the observer is registered with
        // descendants. That includes changes to other sessions, and each one triggers a requery.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger2.log("amk", "onChange Called for contentresolver URI");
            EvrizoApplication.runOnMain(new Runnable() {
                @Override
                public void run() {
                    reloadMessages();
                }
            });
        }
    };


    public MessageListViewModel(Application application) {
        super(application);

        messages = new MutableLiveData<>();

        // Registered here and removed only in onCleared, so the observer lives exactly as long as
        // the ViewModel.
        EvrizoApplication.getInstance()
                .getContentResolver()
                .registerContentObserver(ContactsProvider.imMessagesUri, true, observer);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public MutableLiveData<Cursor> getMessages() {
        return messages;
    }

    // Queries the messages of the current session again
    public void reloadMessages() {
        // Needs setSessionId first. Rows are matched on the session column and ordered by time,
        // ascending.
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.imMessagesUri,
                projection,
                "session" + " = ?",
                new String[] {this.sessionId},
                "time");
        final Cursor previous = currentCursor;
        currentCursor = cursor;
        messages.postValue(cursor);
        if (previous != null) {
            // Closed after the new value has been delivered to observers on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    previous.close();
                }
            });
        }
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        EvrizoApplication.getInstance()
                .getContentResolver()
                .unregisterContentObserver(observer);
        if (currentCursor != null) {
            currentCursor.close();
            currentCursor = null;
        }
    }

}
