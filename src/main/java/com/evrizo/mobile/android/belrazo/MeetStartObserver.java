/*
 * Final subscriber of the chain built by MeetManager.startMeeting, called on the main thread. Each
 * meet id that is not empty is stored into the manager's eventView, and then the web meet is
 * started through BelrazoChatManager with a JoinResultListener. Completion hides the progress
 * dialog and reports success; an error hides it and reports failure.
 */
package com.evrizo.mobile.android.belrazo;

import android.text.TextUtils;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.disposables.Disposable;

class MeetStartObserver implements io.reactivex.Observer<String> {
    final MeetManager manager;
    final MainFragmentActivity activity;
    final BelrazoChatManager.ConferenceResultCallback callback;

    MeetStartObserver(final MeetManager manager, final MainFragmentActivity activity, final BelrazoChatManager.ConferenceResultCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }


    @Override
    public void onComplete() {
        manager.showProgress(false, "");
        Logger2.info(MeetManager.TAG,"Complete");
        callback.onSuccess();
    }

    @Override
    public void onSubscribe(Disposable d) {
        Logger2.info(MeetManager.TAG,"Sub");
    }

    @Override
    public void onNext(String s) {
        Logger2.info(MeetManager.TAG,"Next: " + s);
        // A null or empty id keeps the meet id eventView already had, yet the web meet is still
        // started.
        if(!TextUtils.isEmpty(s)){
            manager.eventView.setMeetId(s);
        }

        BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).startWebMeet(manager.eventView, activity,
                new JoinResultListener(this));
    }

    @Override
    public void onError(Throwable e) {
        final String emesg=(e!=null)?e.toString():"";
        Logger2.info(MeetManager.TAG,"Err "+emesg);
        manager.showProgress(false, "");
        callback.onFailure();
    }
}
