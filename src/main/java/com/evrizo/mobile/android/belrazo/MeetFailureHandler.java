/*
 * When joinMeet cannot open the meet, shows the conference dialog for the manager's current
 * conference in the subscriber's activity; success does nothing.
 */
package com.evrizo.mobile.android.belrazo;

import com.evrizo.mobile.android.ui.ConferenceDialogs;

class MeetFailureHandler implements BelrazoChatManager.MeetResultCallback {

	final CombinedMeetSubscriber subscriber;

	MeetFailureHandler(CombinedMeetSubscriber sub)
	{
		subscriber = sub;
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailure() {

		ConferenceDialogs dialogs = ConferenceDialogs.getInstance();
		dialogs.showConferenceDialog(subscriber.activity, subscriber.chatManager.currentConference);
	}
}
