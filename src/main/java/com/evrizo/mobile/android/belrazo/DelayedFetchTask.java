package com.evrizo.mobile.android.belrazo;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.data.api.events.EventsRepository;

import e.a.n.a_2;

/**
 * Runs after the delay and fetches the event by meetId, passing results to the shared emitter
 * through EventCreationObserver.
 */
class DelayedFetchTask implements Runnable {
    final MeetIdFetcher fetcher;
    final e.a.d_2 emitter;
    DelayedFetchTask(final MeetIdFetcher fetcher,final e.a.d_2 emitter){
        this.fetcher=fetcher;
        this.emitter=emitter;
        }
    @Override
    public void run() {
        EventsRepository
                .getInstance(EvrizoApplication.getInstance())
                .getEvent(fetcher.meetId)
                .b(a_2.b())
                .a(a_2.b())
                .a(new EventCreationObserver(this));
    }
}
