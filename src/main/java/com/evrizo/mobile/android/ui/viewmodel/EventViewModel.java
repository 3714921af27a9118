/*
 * Decides how the user enters a calendar event. With the collaboration flag on, it starts a web
 * meeting and falls back to the event dialog on failure; otherwise it shows the dialog directly.
 * It also answers whether an event starts within ten minutes and whether its chat can be joined,
 * and opens that chat. The Context from setContext is used for dialogs and cast to
 * MainFragmentActivity, so it must be set, and be that activity, before openEvent or joinMeeting.
 */
package com.evrizo.mobile.android.ui.viewmodel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.ConferenceDialogs;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.Date;

public class EventViewModel extends AndroidViewModel {
    private Context context;

    public EventViewModel(Application application) {
        super(application);

    }


    public boolean isStartingSoon(Date startDate) {
        // Ten minutes in milliseconds. For example, a start at 10:00 returns true from 9:50
        // onward, and any start already in the past also returns true.
        final int GRACE_PERIOD = 1000 * 60 * 10;
        return (startDate.getTime() - GRACE_PERIOD) <= System.currentTimeMillis();
    }

    public void openEvent(EventView view) {
        if (isCollaborationEnabled()) {
            openBelrazoEvent(view);
        } else {
            ConferenceDialogs conferenceDialogs = ConferenceDialogs.getInstance();
            conferenceDialogs.showEventDialog(context, view);
        }
    }

    public boolean canJoin(EventView view) {
        boolean canJoinRoom = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureRooms, false);
        boolean canJoinCollabSpaceMeeting = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureCollaboration, false);
        // Either feature flag suffices, but a non-empty chat id is always required.
        return (canJoinRoom || canJoinCollabSpaceMeeting) && !TextUtils.isEmpty(view.getChatId());
    }

    public void joinMeeting(EventView view) {
        // Unlike canJoin, no feature flag is checked here; only a non-empty chat id is needed.
        if(!TextUtils.isEmpty(view.getChatId())) {
            BelrazoChatManager mgr = BelrazoChatManager.getInstance(getApplication());
            mgr.openChat(view.getChatId(), (MainFragmentActivity) context, null);
        }
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    public boolean isCollaborationEnabled() {
        return AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureCollaboration, false);
    }

    private void openBelrazoEvent(final EventView view) {
        BelrazoChatManager mgr = BelrazoChatManager.getInstance(EvrizoApplication.getInstance());
        mgr.startWebMeet(view, (MainFragmentActivity) context, new BelrazoChatManager.MeetResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                // The fallback dialog is shown through runOnMain, whichever thread reports the
                // failure; onSuccess does nothing further.
                EvrizoApplication.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ConferenceDialogs conferenceDialogs = ConferenceDialogs.getInstance();
                        conferenceDialogs.showEventDialog(context, view);
                    }
                });
            }
        });
    }
}
