package com.evrizo.mobile.android.belrazo;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.data.api.events.EventsRepository;

import io.reactivex.schedulers.Schedulers;

/**
 * Runs after the delay and fetches the event by its id, passing results to the shared emitter
 * through EventCreationObserver.
 */
class DelayedFetchTask implements Runnable {
    final MeetIdFetcher fetcher;
    final io.reactivex.ObservableEmitter emitter;
    DelayedFetchTask(final MeetIdFetcher fetcher,final io.reactivex.ObservableEmitter emitter){
        this.fetcher=fetcher;
        this.emitter=emitter;
        }
    @Override
    public void run() {
        EventsRepository
                .getInstance(EvrizoApplication.getInstance())
                .getEvent(fetcher.eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new EventCreationObserver(this));
    }
}
