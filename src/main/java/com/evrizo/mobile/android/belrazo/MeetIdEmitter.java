/*
 * On subscribe, schedules one MeetIdPoller 2 seconds later; the meetId field holds the conference
 * id passed by fetchConferenceMeetId.
 */
package com.evrizo.mobile.android.belrazo;

import android.os.Handler;

class MeetIdEmitter implements io.reactivex.ObservableOnSubscribe<String> {

	final String meetId;

	MeetIdEmitter(BelrazoChatManager chatManager, String id)
	{
		meetId = id;
	}

	@Override
	public void subscribe(io.reactivex.ObservableEmitter<String> d) throws Exception {

		// new Handler() uses the subscribing thread's Looper, so that thread must have one.
		Handler handler = new Handler();
		handler.postDelayed(new MeetIdPoller(this, d), 2000);
	}
}
