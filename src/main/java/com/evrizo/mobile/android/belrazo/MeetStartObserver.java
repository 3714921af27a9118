package com.evrizo.mobile.android.belrazo;

import android.text.TextUtils;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import e.a.i.b_2;

/**
 * Ends the start-meeting flow: hides the progress dialog and reports success or failure to the
 * caller's callback.
 */
class MeetStartObserver implements e.a.g_2<String> {
    final MeetManager manager;
    final MainFragmentActivity activity;
    final BelrazoChatManager.ConferenceResultCallback callback;

    MeetStartObserver(final MeetManager manager, final MainFragmentActivity activity, final BelrazoChatManager.ConferenceResultCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }


    @Override
    public void c() {
        manager.showProgress(false, "");
        Logger.info(MeetManager.TAG,"Complete");
        callback.onSuccess();
    }

    @Override
    public void a(b_2 d) {
        Logger.info(MeetManager.TAG,"Sub");
    }

    @Override
    public void a(String s) {
        Logger.info(MeetManager.TAG,"Next: " + s);
        // An empty id leaves the meet id already on eventView untouched before the web meet is
        // started.
        if(!TextUtils.isEmpty(s)){
            manager.eventView.setMeetId(s);
        }

        BelrazoChatManager.init(EvrizoApplication.getInstance()).startWebMeet(manager.eventView, activity,
                new JoinResultListener(this));
    }

    @Override
    public void a(Throwable e) {
        // Guards against a null Throwable so logging cannot fail inside the error path.
        final String emesg=(e!=null)?e.toString():"";
        Logger.info(MeetManager.TAG,"Err "+emesg);
        manager.showProgress(false, "");
        callback.onFailure();
    }
}
