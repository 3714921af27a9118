package com.evrizo.mobile.android.belrazo;

import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import e.a.i.b_2;

/**
 * Joins each meet id it receives. Completion reports success as soon as the stream ends, whether
 * or not the join worked; join failures are shown only through MeetFailureHandler.
 */
class CombinedMeetSubscriber implements e.a.g_2<String> {

	final BelrazoChatManager chatManager;
	final MainFragmentActivity activity;
	final BelrazoChatManager.ConferenceResultCallback callback;

	CombinedMeetSubscriber(BelrazoChatManager c, MainFragmentActivity a, BelrazoChatManager.ConferenceResultCallback call)
	{
		chatManager = c;
		activity = a;
		callback = call;
	}

	@Override
	public void c() {

		chatManager.showProgress(false, 0, "");
		Logger2.info("Conbined", "Complete");
		callback.onSuccess();
	}

	@Override
	public void a(b_2 subscription) {

		Logger2.info("Conbined", "Sub");
	}

	@Override
	public void a(String meetid) {

		Logger2.info("Conbined", "Next: " + meetid);
		chatManager.joinMeet(meetid, chatManager.currentConference, activity, new MeetFailureHandler(this));
	}

	@Override
	public void a(Throwable throwable) {

		Logger2.info("Conbined", "Err " + throwable.toString());
		chatManager.showProgress(false, 0, "");
		callback.onFailure();
	}
}
