package com.evrizo.mobile.android.data.api.events;

import android.content.Context;
import android.net.Uri;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.http.volley.CacheManager;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.network.volley.JsonPostRequest;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventsList;
import com.evrizo.mobile.android.rx.services.events.model.WebMeet;
import com.evrizo.mobile.android.rx.services.events.model.error.EventError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * The events api (ApiUris.eventUri, /api/event/v1/): scheduled meetings, their web meets and
 * callbacks. Each call returns an Observable that sends its request on the app's Volley queue when
 * subscribed and ends with a VolleyError on failure, also when no event api is configured.
 */
public class EventsRepository {

    private static final String TAG = "EventsRepository";

    private static EventsRepository instance;

    private final RequestQueue requestQueue;

    private final Gson gson = new Gson();

    private EventsRepository(Context context) {
        requestQueue = CacheManager.getInstance(context).getRequestQueue();
    }

    public static synchronized EventsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new EventsRepository(context);
        }
        return instance;
    }

    /**
     * GET /api/event/v1/: the user's events.
     */
    public io.reactivex.Observable<EventsList> getAllEvents() {
        return request(Request.Method.GET, null, null, EventsList.class);
    }

    /**
     * GET /api/event/v1/{id}: one event; completes without an item when the answer is no event.
     */
    public io.reactivex.Observable<Event> getEvent(final String id) {
        return request(Request.Method.GET, new String[]{id}, null, Event.class);
    }

    /**
     * POST /api/event/v1/ with the event JSON: creates the event and emits the created event's
     * JSON.
     */
    public io.reactivex.Observable<JSONObject> createEvent(final String json) {
        return sendEvent(Request.Method.POST, null, json);
    }

    /**
     * PUT /api/event/v1/{id} with the changed event JSON: stores the change and emits the stored
     * event's JSON.
     */
    public io.reactivex.Observable<JSONObject> updateEvent(final Integer id, final String json) {
        return sendEvent(Request.Method.PUT, new String[]{String.valueOf(id)}, json);
    }

    private io.reactivex.Observable<JSONObject> sendEvent(final int method, final String[] path, final String json) {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<JSONObject> emitter) throws Exception {
                JSONObject body;
                try {
                    body = new JSONObject(json);
                } catch (JSONException e) {
                    emitter.onError(new ParseError(e));
                    return;
                }
                send(emitter, method, path, body, JSONObject.class, false);
            }
        });
    }

    /**
     * DELETE /api/event/v1/{id}: deletes the event, all occurrences of a recurring one.
     */
    public io.reactivex.Observable<JSONObject> deleteEvent(final Integer id) {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<JSONObject> emitter) throws Exception {
                send(emitter, Request.Method.DELETE, new String[]{String.valueOf(id)}, null, JSONObject.class, true);
            }
        });
    }

    /**
     * GET /api/event/v1/{id}/webmeet: the event's web meet, started when none runs yet; code
     * "RESPONSE_SUCCESS" with data.id the meet id.
     */
    public io.reactivex.Observable<WebMeet> fetchWebMeet(final String id) {
        return request(Request.Method.GET, new String[]{id, "webmeet"}, null, WebMeet.class);
    }

    /**
     * POST /api/event/v1/{id}/webmeet/start with {"user": user}: starts the event's web meet for
     * the user and emits the events, the started one carrying its meet id.
     */
    public io.reactivex.Observable<EventsList> startWebMeet(final String id, final String user) {
        JSONObject body = new JSONObject();
        try {
            body.put("user", user);
        } catch (JSONException e) {
            Logger2.error(TAG, "startWebMeet body: " + e.getMessage());
        }
        return request(Request.Method.POST, new String[]{id, "webmeet", "start"}, body, EventsList.class);
    }

    /**
     * POST /api/event/v1/{id}/callback with {"number", "displayName", "muted"}: has the server call
     * the user into the event's audio conference. A null number or name is left out, and the
     * server then uses the user's own.
     */
    public io.reactivex.Observable<JSONObject> requestCallback(final String id, final String number,
                                                               final String displayName, final boolean muted) {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<JSONObject> emitter) throws Exception {
                JSONObject body = new JSONObject();
                body.putOpt("number", number);
                body.putOpt("displayName", displayName);
                body.put("muted", muted);
                send(emitter, Request.Method.POST, new String[]{id, "callback"}, body, JSONObject.class, true);
            }
        });
    }

    /**
     * The error body of a failed events api request ({"field": [...], "warning": [...],
     * "generated-id": ..}), or null when the error has none or it is not such JSON.
     */
    public EventError parseError(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            String body = new String(error.networkResponse.data,
                    HttpHeaderParser.parseCharset(error.networkResponse.headers, "UTF-8"));
            return gson.fromJson(body, EventError.class);
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return null;
        }
    }

    private <T> io.reactivex.Observable<T> request(final int method, final String[] path, final JSONObject body,
                                                   final Class<T> type) {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<T> emitter) throws Exception {
                send(emitter, method, path, body, type, false);
            }
        });
    }

    /**
     * Sends the request to the event api uri plus path and emits the answer as type (JSONObject
     * as is, else through Gson), then completes. With emptyAnswer an answer without a body (a
     * ParseError) completes too.
     */
    private <T> void send(final io.reactivex.ObservableEmitter<T> emitter, int method, String[] path,
                          JSONObject body, final Class<T> type, final boolean emptyAnswer) {
        Uri uri = ApiUris.eventUri();
        if (uri == null) {
            emitter.tryOnError(new VolleyError("The event api is not configured"));
            return;
        }
        Uri.Builder builder = uri.buildUpon();
        if (path != null) {
            for (String segment : path) {
                builder.appendPath(segment);
            }
        }
        final String url = builder.build().toString();
        Logger2.debug(TAG, "request {} {}", method, url);
        JsonPostRequest request = new JsonPostRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(JSONObject response) {
                if (response != null) {
                    T item;
                    try {
                        item = type == JSONObject.class ? (T) response : gson.fromJson(response.toString(), type);
                    } catch (JsonSyntaxException e) {
                        emitter.tryOnError(new ParseError(e));
                        return;
                    }
                    if (item != null) {
                        emitter.onNext(item);
                    }
                }
                emitter.onComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (emptyAnswer && error instanceof ParseError) {
                    emitter.onComplete();
                    return;
                }
                Logger2.error(TAG, "request failed " + url + " : " + error);
                emitter.tryOnError(error);
            }
        });
        requestQueue.add(request);
    }
}
