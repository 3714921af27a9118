/*
 * Turns one conference lookup into events on the poller's emitter: its meet id and completion on
 * success, an error on failure. A null conference emits nothing, which leaves the stream to end
 * with the 30 second timeout.
 */
package com.evrizo.mobile.android.belrazo;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.logging.Logger2;

class ConferenceFetchCallback implements AsyncCompletion<Conference> {

	final MeetIdPoller poller;

	ConferenceFetchCallback(MeetIdPoller p)
	{
		poller = p;
	}

	@Override
	public void onSuccess(AsyncResult<Conference> asyncResult) {

		Conference conf = asyncResult.getResult();

		if (conf != null) {
			Logger2.debug(BelrazoChatManager.LOG_TAG, "Meet id from conf : " + conf.getMeetId());
			poller.emitter.onNext(conf.getMeetId());
			poller.emitter.onComplete();
		}
	}

	@Override
	public void onFailure(Throwable throwable) {

		poller.emitter.onError(throwable);
	}
}
