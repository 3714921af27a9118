package com.evrizo.mobile.android.belrazo;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger;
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

import e.a.i.b_2;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Lazily created singleton; getInstance is not synchronized. eventView and progressDialog hold the
 * state of the most recent startMeeting call.
 */
public class MeetManager {

    private static MeetManager instance;

    private ProgressDialog progressDialog;

    final static String TAG = "d";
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
     * Creates an event, then reuses its meet id if the server already assigned one, otherwise asks
     * the server to start a web meet for the event id.
     */
    private e.a.c_2<WebMeet> obtainWebMeet(final String binderId, final String name, final List<EventParticipant> participants) {

        return createEventForMeet(binderId, name, participants)
                .a(new e.a.j.e_2<Event, e.a.f_2<WebMeet>>() {

                    @Override
                    public e.a.f_2<WebMeet> a(Event event) throws Exception {
                        // Stored for later steps: fetchMeetId and the observers read
                        // manager.eventView after this stream emits.
                        eventView= EventViewMapper.map(event);
                        if (!TextUtils.isEmpty(event.getBelrazoMeetId())) {

                            return e.a.c_2.d(new WebMeet(new WebMeetData(event.getBelrazoMeetId())));
                        }

                        return startWebMeet(String.valueOf(event.getId()));

                    }
                });

    }

    /**
     * Emits the meet id, falling back to re-reading the event when the started web meet carries no
     * id.
     */
    private e.a.c_2<String> joinWebMeet(final String binderId, final String name, final List<EventParticipant> participants) {

        return obtainWebMeet(binderId, name, participants).a(new e.a.j.e_2<WebMeet, e.a.f_2<String>>() {
            @Override
            public e.a.f_2<String> a(WebMeet webMeet) throws Exception {
                if (webMeet.data != null && webMeet.data.meetId != null) {
                    final String meetId = webMeet.data.meetId;
                    return e.a.c_2.a(new e.a.e_2<String>() {
                        @Override
                        public void a(e.a.d_2<String> emitter) throws Exception {
                            Logger.debug(TAG,"joinWebMeet meetid : " + meetId);
                            emitter.a(meetId);
                            emitter.c();
                        }
                    });
                }

                // Relies on eventView having been set by obtainWebMeet earlier in the same chain.
                return fetchMeetId(eventView.getBelrazoMeetId());
            }
        });

    }



    private e.a.c_2<Event> createEventForMeet(final String binderId, final String markRead, final List<EventParticipant> participants) {
        return createEvent(participants, binderId, markRead);
    }




    /**
     * Shows a progress dialog, runs the chain off the main thread and delivers results on the main
     * thread to MeetStartObserver.
     */
    public void startMeeting(final String binderId, final String name, final List<EventParticipant> participants, final MainFragmentActivity activity, final BelrazoChatManager.ConferenceResultCallback callback){
        progressDialog = new ProgressDialog(activity);
        showProgress(true, activity.getString(com.evrizo.mobile.android.R.string.starting_meet));
        joinWebMeet(binderId,name,participants)
                .b(e.a.n.a_2.b())
                .a(io.reactivex.android.b.a_2.a())
                .a(new MeetStartObserver(this, activity, callback));
    }

    /**
     * Wraps fetchWebMeet; an error there is only logged and never forwarded, so the 30 second
     * timeout is what ends the stream in that case.
     */
    private e.a.c_2<WebMeet> startWebMeet(final String eventId) {
        return e.a.c_2.a(new e.a.e_2<WebMeet>() {
            @Override
            public void a(final e.a.d_2<WebMeet> emitter) throws Exception {
                EventsRepository.getInstance(EvrizoApplication.getInstance())
                        .fetchWebMeet(eventId)
                        .b(e.a.n.a_2.b())
                        .a(io.reactivex.android.b.a_2.a())
                        .a(new e.a.g_2<WebMeet>() {
                            @Override
                            public void c() {
                                emitter.c();
                            }

                            @Override
                            public void a(b_2 d) {

                            }

                            @Override
                            public void a(WebMeet webMeet) {
                                Logger.debug(TAG,"startWebMeet onNext() : " + webMeet.code);
                                emitter.a(webMeet);
                            }

                            @Override
                            public void a(Throwable e) {
                                Logger.info(TAG,"startWebMeet onNext() : " + e.getMessage());

                            }
                        });
            }
        })
        .a(30L, TimeUnit.SECONDS);
    }

    /**
     * Posted to the main thread because the observers call this from whichever thread delivers the
     * result; progressDialog must already exist, which startMeeting ensures.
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
     * Builds a one-hour event starting five minutes from now, with seconds and milliseconds
     * zeroed, e.g. at 10:12:40 the event runs 10:17:00 to 11:17:00.
     */
    private e.a.c_2<Event> createEvent(final List<EventParticipant> participants, final String binderId, final String name) {
        return e.a.c_2.a(new e.a.e_2<Event>() {
            @Override
            public void a(final e.a.d_2<Event> emitter) throws Exception {
                Logger.debug(TAG,"Sub" + participants.size() + " , binderId : " +binderId);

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

                // The binder id is set only when present, so a meet without a chat binder is still
                // created.
                if(!TextUtils.isEmpty(binderId)){
                    event.setBelrazoBinderId(binderId);
                }


                event.setName(name);
                event.setMinutesBeforeMeetingSMS(Integer.valueOf(5));
                event.setMinutesBeforeMeetingReminder(Integer.valueOf(0));
                event.setRecurringType(RecurringType.NONE);


                for (EventParticipant p : participants) {
                    Logger.info("Parts", p.toString());
                    event.getParticipants().add(p);

                }

                EventsRepository.getInstance(EvrizoApplication.getInstance())
                        .createEvent(event.toJson())
                        .b(e.a.n.a_2.b())
                        .a(e.a.n.a_2.b())
                        .a(new e.a.g_2<JSONObject>() {
                            @Override
                            public void c() {
                                Logger.debug(TAG,"createEvent onComplete()");
                                emitter.c();
                            }

                            @Override
                            public void a(b_2 d) {
                                Logger.debug(TAG,"createEvent onSubscribe()");
                            }

                            @Override
                            public void a(JSONObject jsonObject) {
                                Logger.debug(TAG,"startNewConference2 conference created : " + jsonObject);
                                emitter.a(Event.fromJson(jsonObject.toString()));
                            }

                            @Override
                            public void a(Throwable e) {

                                // The cast assumes every failure from createEvent is a
                                // VolleyError; any other Throwable would throw here instead of
                                // reaching emitter.a.
                                EventError eventError = EventsRepository.getInstance(EvrizoApplication.getInstance()).parseError((VolleyError) e);
                                if (eventError != null) {
                                    Logger.debug(TAG,"startNewConference2 conference creation eventError : " + eventError.toString());
                                }

                                Logger.debug(TAG,"startNewConference2 conference creation failed : " + e.getMessage());
                                emitter.a(e);
                            }
                        });
            }
        }).a(30L, TimeUnit.SECONDS);
    }

    private e.a.c_2<String> fetchMeetId(final String meetId) {
        return e.a.c_2.a(new MeetIdFetcher(this,meetId)).a(30L, TimeUnit.SECONDS);
    }


}
