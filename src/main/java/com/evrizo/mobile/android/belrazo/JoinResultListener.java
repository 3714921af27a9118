/*
 * Result callback that MeetStartObserver gives to BelrazoChatManager.startWebMeet. Success does
 * nothing; failure shows the event dialog for the manager's current eventView on the observer's
 * activity.
 */
package com.evrizo.mobile.android.belrazo;

import com.evrizo.mobile.android.ui.ConferenceDialogs;

class JoinResultListener implements BelrazoChatManager.MeetResultCallback {
    final MeetStartObserver observer;
    JoinResultListener(MeetStartObserver observer){
        this.observer=observer;
    }
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {
        ConferenceDialogs.getInstance().showEventDialog(observer.activity, observer.manager.eventView);
    }
}
