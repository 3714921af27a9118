/*
 * Starts a web meeting by chaining RxJava calls. startMeeting shows a progress dialog and
 * subscribes to joinWebMeet, which creates a new event through createEvent. The meet id then comes
 * from that event, or else from fetchWebMeet for the event id, or else from fetching the event
 * again after a delay. The resulting id reaches MeetStartObserver on the main thread. The single
 * shared instance keeps two pieces of state: progressDialog, made anew by each startMeeting and
 * used by showProgress, and eventView, set from the created event and read by later steps and by
 * the observers.
 */
package com.evrizo.mobile.android.belrazo;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.rx.services.events.model.WebMeet;
import com.evrizo.mobile.android.rx.services.events.model.WebMeetData;
import com.evrizo.mobile.android.rx.services.events.model.error.EventError;
import com.evrizo.mobile.android.data.api.events.EventsRepository;
import com.evrizo.mobile.android.data.api.events.mapper.EventViewMapper;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MeetManager {

    private static MeetManager instance;

    /**
     * Set by startMeeting before its first showProgress call; showProgress dereferences it, so it
     * must exist before any call.
     */
    private ProgressDialog progressDialog;

    final static String TAG = "d";
    /**
     * Mapped from the event created for the current meeting inside obtainWebMeet. joinWebMeet's
     * fallback, MeetStartObserver and JoinResultListener read it, and each new startMeeting
     * overwrites it.
     */
    EventView eventView;

    private MeetManager(){

    }

    public static MeetManager getInstance() {
        if(instance == null){
            instance = new MeetManager();
        }
        return instance;
    }

    /**
     * Turns the created event into a WebMeet. When the event already has a meet id, that id is
     * wrapped in a WebMeet with no further request; otherwise startWebMeet asks for the web meet
     * of the event's id.
     */
    private io.reactivex.Observable<WebMeet> obtainWebMeet(final String binderId, final String name, final List<EventParticipant> participants) {

        return createEventForMeet(binderId, name, participants)
                .flatMap(new io.reactivex.functions.Function<Event, io.reactivex.ObservableSource<WebMeet>>() {

                    @Override
                    public io.reactivex.ObservableSource<WebMeet> apply(Event event) throws Exception {
                        eventView= EventViewMapper.map(event);
                        // isEmpty treats both null and "" as missing, so either one leads to the
                        // startWebMeet request.
                        if (!TextUtils.isEmpty(event.getBelrazoMeetId())) {

                            return io.reactivex.Observable.just(new WebMeet(new WebMeetData(event.getBelrazoMeetId())));
                        }

                        return startWebMeet(String.valueOf(event.getId()));

                    }
                });

    }

    /**
     * Reduces the WebMeet to a meet id string. A WebMeet with data and a meetId emits that id once
     * and completes; a null data or null meetId falls back to fetchMeetId for the event. An empty
     * meetId counts as present here and is emitted, and MeetStartObserver then leaves eventView's
     * meet id unchanged.
     */
    private io.reactivex.Observable<String> joinWebMeet(final String binderId, final String name, final List<EventParticipant> participants) {

        return obtainWebMeet(binderId, name, participants).flatMap(new io.reactivex.functions.Function<WebMeet, io.reactivex.ObservableSource<String>>() {
            @Override
            public io.reactivex.ObservableSource<String> apply(WebMeet webMeet) throws Exception {
                if (webMeet.data != null && webMeet.data.meetId != null) {
                    final String meetId = webMeet.data.meetId;
                    return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                            Logger2.debug(TAG,"joinWebMeet meetid : " + meetId);
                            emitter.onNext(meetId);
                            emitter.onComplete();
                        }
                    });
                }

                // eventView was set in obtainWebMeet before this WebMeet was emitted, so its event
                // id belongs to the event just created.
                return fetchMeetId(eventView.getEventId());
            }
        });

    }



    /**
     * Passes its second argument to createEvent as the event name; createEvent takes participants
     * first and binderId second.
     */
    private io.reactivex.Observable<Event> createEventForMeet(final String binderId, final String markRead, final List<EventParticipant> participants) {
        return createEvent(participants, binderId, markRead);
    }




    /**
     * The dialog must be built before showProgress, which reads it. The chain is subscribed on an
     * io thread, and MeetStartObserver receives its calls on the main thread.
     */
    public void startMeeting(final String binderId, final String name, final List<EventParticipant> participants, final MainFragmentActivity activity, final BelrazoChatManager.ConferenceResultCallback callback){
        progressDialog = new ProgressDialog(activity);
        showProgress(true, activity.getString(com.evrizo.mobile.android.R.string.starting_meet));
        joinWebMeet(binderId,name,participants)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MeetStartObserver(this, activity, callback));
    }

    /**
     * Wraps fetchWebMeet; an error there is logged and forwarded to the emitter.
     */
    private io.reactivex.Observable<WebMeet> startWebMeet(final String eventId) {
        // Relays each signal of fetchWebMeet, delivered on the main thread, to this Observable's
        // emitter. The timeout ends the stream with a TimeoutException when no item comes within
        // 30 seconds of subscription or of the previous item.
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<WebMeet>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<WebMeet> emitter) throws Exception {
                EventsRepository.getInstance(EvrizoApplication.getInstance())
                        .fetchWebMeet(eventId)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.Observer<WebMeet>() {
                            @Override
                            public void onComplete() {
                                emitter.onComplete();
                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(WebMeet webMeet) {
                                Logger2.debug(TAG,"startWebMeet onNext() : " + webMeet.code);
                                emitter.onNext(webMeet);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger2.info(TAG,"startWebMeet onNext() : " + e.getMessage());
                                emitter.onError(e);
                            }
                        });
            }
        })
        .timeout(30L, TimeUnit.SECONDS);
    }

    /**
     * Posts the change to the main thread through runOnMain, so it can be called from any thread.
     * The message is set in both cases, and show false dismisses the dialog made by startMeeting.
     */
    final void showProgress(final boolean show, final String message) {
        EvrizoApplication.runOnMain(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
                if (show) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds a one-hour, non-recurring event that begins on the whole minute five minutes from
     * now, and posts it through EventsRepository.createEvent. The created event, parsed from the
     * response JSON, is emitted; failures are logged and forwarded. The same 30 second timeout
     * applies.
     */
    private io.reactivex.Observable<Event> createEvent(final List<EventParticipant> participants, final String binderId, final String name) {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Event>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Event> emitter) throws Exception {
                // A null participants list throws here, and Observable.create routes that
                // exception to onError.
                Logger2.debug(TAG,"Sub" + participants.size() + " , binderId : " +binderId);

                // Example: at 10:03:27.450 the start becomes 10:08:00.000, and the end, one hour
                // later, becomes 11:08:00.000.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, 5);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date dateTimeStart = cal.getTime();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateTimeStart);
                calendar.add(Calendar.HOUR, 1);
                Date dateTimeEnd = calendar.getTime();

                Event event = new Event();
                event.setDateTimeStart(AppUtils.formatIsoDate(dateTimeStart));
                event.setDateTimeEnd(AppUtils.formatIsoDate(dateTimeEnd));
                event.setTimeZone(TimeZone.getDefault().getID());

                // A null or empty binderId leaves the binder id unset on the event.
                if(!TextUtils.isEmpty(binderId)){
                    event.setBelrazoBinderId(binderId);
                }


                event.setName(name);
                event.setMinutesBeforeMeetingSMS(Integer.valueOf(5));
                event.setMinutesBeforeMeetingReminder(Integer.valueOf(0));
                event.setRecurringType(RecurringType.NONE);


                for (EventParticipant p : participants) {
                    Logger2.info("Parts", p.toString());
                    event.getParticipants().add(p);

                }

                // Both subscription and delivery stay on io threads, so the emitter is signalled
                // off the main thread.
                EventsRepository.getInstance(EvrizoApplication.getInstance())
                        .createEvent(event.toJson())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new io.reactivex.Observer<JSONObject>() {
                            @Override
                            public void onComplete() {
                                Logger2.debug(TAG,"createEvent onComplete()");
                                emitter.onComplete();
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                Logger2.debug(TAG,"createEvent onSubscribe()");
                            }

                            @Override
                            public void onNext(JSONObject jsonObject) {
                                Logger2.debug(TAG,"startNewConference2 conference created : " + jsonObject);
                                // The response is turned back into a string and parsed by
                                // Event.fromJson into the Event that obtainWebMeet reads.
                                emitter.onNext(Event.fromJson(jsonObject.toString()));
                            }

                            @Override
                            public void onError(Throwable e) {

                                // Only a VolleyError is parsed for an event error; any other
                                // Throwable is passed to the emitter as is.
                                EventError eventError = e instanceof VolleyError
                                        ? EventsRepository.getInstance(EvrizoApplication.getInstance()).parseError((VolleyError) e)
                                        : null;
                                // The parsed error is used only for logging; downstream still
                                // receives the original Throwable.
                                if (eventError != null) {
                                    Logger2.debug(TAG,"startNewConference2 conference creation eventError : " + eventError.toString());
                                }

                                Logger2.debug(TAG,"startNewConference2 conference creation failed : " + e.getMessage());
                                emitter.onError(e);
                            }
                        });
            }
        }).timeout(30L, TimeUnit.SECONDS);
    }

    /**
     * The 30 second timeout covers the 2 second delay in MeetIdFetcher plus the event request that
     * follows.
     */
    private io.reactivex.Observable<String> fetchMeetId(final String eventId) {
        return io.reactivex.Observable.create(new MeetIdFetcher(this,eventId)).timeout(30L, TimeUnit.SECONDS);
    }


}
