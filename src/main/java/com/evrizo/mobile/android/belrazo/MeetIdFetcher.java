/*
 * On subscription, posts a DelayedFetchTask holding this eventId and the emitter to a Handler on
 * the subscribing thread's Looper, so the event is fetched again 2000 ms later.
 */
package com.evrizo.mobile.android.belrazo;

import android.os.Handler;

class MeetIdFetcher implements io.reactivex.ObservableOnSubscribe<String> {
    final String eventId;

    MeetIdFetcher(final MeetManager manager, final String eventId) {
         this.eventId = eventId;
    }

    @Override
    public void subscribe(final io.reactivex.ObservableEmitter<String> emitter) throws Exception {
        // fetch the event after a 2 second delay
        new Handler().postDelayed(new DelayedFetchTask(this,emitter), 2000L);
    }
}
