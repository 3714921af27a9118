/*
 * Receives the event fetched by DelayedFetchTask and passes its meet id string to that task's
 * emitter. Completion and errors are forwarded the same way, so the Observable built by
 * MeetIdFetcher ends when this fetch ends.
 */
package com.evrizo.mobile.android.belrazo;

import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.events.model.Event;

import io.reactivex.disposables.Disposable;

class EventCreationObserver implements io.reactivex.Observer<Event> {
    final DelayedFetchTask task;
    EventCreationObserver(DelayedFetchTask task){
        this.task=task;
    }

    @Override
    public void onComplete() {
        Logger2.debug(MeetManager.TAG,"getMeetIdFromEvent onComplete()");
        task.emitter.onComplete();
    }

    @Override
    public void onSubscribe(Disposable d) {
        Logger2.debug(MeetManager.TAG,"getMeetIdFromEvent onSubscribe()");
    }

    @Override
    public void onNext(Event event) {
        Logger2.debug(MeetManager.TAG,"getMeetIdFromEvent conference created : " + event);
        // A null event emits nothing, so the meet id stream can complete with no value.
        if(event!=null) {
            Logger2.debug(MeetManager.TAG, "Meet id from event : " + event.getBelrazoMeetId());
            task.emitter.onNext(event.getBelrazoMeetId());
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger2.debug(MeetManager.TAG,"getMeetIdFromEvent conference creation failed : " + e.getMessage());
        task.emitter.onError(e);
    }
}
