/*
 * Runs a single fetch: it asks the conference service for the conference whose id MeetIdEmitter
 * holds, and ConferenceFetchCallback writes the result into this poller's emitter.
 */
package com.evrizo.mobile.android.belrazo;

import com.evrizo.mobile.android.EvrizoApplication;

class MeetIdPoller implements Runnable {

	final MeetIdEmitter meetIdEmitter;
	final io.reactivex.ObservableEmitter<String> emitter;

	MeetIdPoller(MeetIdEmitter m, io.reactivex.ObservableEmitter<String> source)
	{
		meetIdEmitter = m;
		emitter = source;
	}

	@Override
	public void run() {

		EvrizoApplication.getInstance().getStorage().getEngine().getConferenceService()
				.getConference(meetIdEmitter.meetId, new ConferenceFetchCallback(this));
	}
}
