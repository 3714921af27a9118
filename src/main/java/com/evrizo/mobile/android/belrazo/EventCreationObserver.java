package com.evrizo.mobile.android.belrazo;

import com.evrizo.mobile.android.logging.Logger;
import com.evrizo.mobile.android.rx.services.events.model.Event;

import e.a.i.b_2;

/**
 * Forwards the fetched event's meet id, completion and errors to the emitter of the waiting
 * DelayedFetchTask.
 */
class EventCreationObserver implements e.a.g_2<Event> {
    final DelayedFetchTask task;
    EventCreationObserver(DelayedFetchTask task){
        this.task=task;
    }

    @Override
    public void c() {
        Logger.debug(MeetManager.TAG,"getMeetIdFromEvent onComplete()");
        task.emitter.c();
    }

    @Override
    public void a(b_2 d) {
        Logger.debug(MeetManager.TAG,"getMeetIdFromEvent onSubscribe()");
    }

    @Override
    public void a(Event event) {
        Logger.debug(MeetManager.TAG,"getMeetIdFromEvent conference created : " + event);
        // A null event emits nothing, so the stream only completes without a value.
        if(event!=null) {
            Logger.debug(MeetManager.TAG, "Meet id from event : " + event.getBelrazoMeetId());
            task.emitter.a(event.getBelrazoMeetId());
        }
    }

    @Override
    public void a(Throwable e) {
        Logger.debug(MeetManager.TAG,"getMeetIdFromEvent conference creation failed : " + e.getMessage());
        task.emitter.a(e);
    }
}
