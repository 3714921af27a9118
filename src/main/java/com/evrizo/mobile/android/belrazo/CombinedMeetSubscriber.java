/*
 * Observes the meet id stream of startCombinedMeet and passes each id to joinMeet with the
 * manager's current conference, together with a MeetFailureHandler that shows the conference
 * dialog if the meet cannot be opened. On completion or error it hides the progress dialog and
 * reports success or failure to the callback.
 */
package com.evrizo.mobile.android.belrazo;

import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.disposables.Disposable;

class CombinedMeetSubscriber implements io.reactivex.Observer<String> {

	final BelrazoChatManager chatManager;
	final MainFragmentActivity activity;
	final BelrazoChatManager.ConferenceResultCallback callback;

	CombinedMeetSubscriber(BelrazoChatManager c, MainFragmentActivity a, BelrazoChatManager.ConferenceResultCallback call)
	{
		chatManager = c;
		activity = a;
		callback = call;
	}

	/**
	 * Success here means only that the stream completed; joinMeet reports its own outcome later
	 * through MeetFailureHandler.
	 */
	@Override
	public void onComplete() {

		chatManager.showProgress(false, 0, "");
		Logger2.info("Conbined", "Complete");
		callback.onSuccess();
	}

	@Override
	public void onSubscribe(Disposable subscription) {

		Logger2.info("Conbined", "Sub");
	}

	@Override
	public void onNext(String meetid) {

		Logger2.info("Conbined", "Next: " + meetid);
		chatManager.joinMeet(meetid, chatManager.currentConference, activity, new MeetFailureHandler(this));
	}

	@Override
	public void onError(Throwable throwable) {

		Logger2.info("Conbined", "Err " + throwable.toString());
		chatManager.showProgress(false, 0, "");
		callback.onFailure();
	}
}
