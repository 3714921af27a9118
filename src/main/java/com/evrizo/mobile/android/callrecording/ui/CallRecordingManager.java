/*
 * Wraps two call-recording HTTP endpoints as RxJava Observables that put a Volley request on the
 * queue only when subscribed. A lazily created singleton holds one request queue from CacheManager
 * and a NetworkConfig whose cache expiry and refresh are both zero. RecordingUris derives each
 * endpoint from ApiUris.callRecordingUri() by appending a path segment: "list" for the fetch, and
 * "update" plus the recording id for state changes. The GET parses its reply into a
 * CallRecordingsDTO; the POST sends an empty JSON body and carries the requested action as a query
 * parameter.
 */
package com.evrizo.mobile.android.callrecording.ui;

import android.content.Context;
import android.net.Uri;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.network.api.ApiBase;
import com.evrizo.mobile.android.network.api.BaseRequestManager;
import com.evrizo.mobile.android.network.api.RecordingApiBase;
import com.evrizo.mobile.android.http.volley.CacheManager;
import com.evrizo.mobile.android.network.http.JsonGetRequest;
import com.evrizo.mobile.android.network.volley.JsonPostRequest;
import com.evrizo.mobile.android.network.http.NetworkConfig;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingsDTO;

import org.json.JSONObject;

public class CallRecordingManager extends BaseRequestManager {

    /**
     * Set by the first getInstance call and reused afterwards.
     */
    private static CallRecordingManager instance = null;
    private RecordingUris urls;

    private CallRecordingManager(ApiBase callRecordingApiBase,
                                 NetworkConfig networkConfig,
                                 RequestQueue requestQueue) {
        super(callRecordingApiBase, networkConfig, requestQueue);
        this.urls = new RecordingUris();
    }


    public static CallRecordingManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call reaches this branch, so the Context is used only then, to obtain
            // the shared request queue.
            NetworkConfig networkConfig = new NetworkConfig();
            networkConfig.setCacheExpiry(0L);
            networkConfig.setCacheRefresh(0L);
            instance = new CallRecordingManager(new RecordingApiBase(), networkConfig,
                    CacheManager.getInstance(context).getRequestQueue());
        }
        return instance;
    }

    /**
     * Retrieves call recordings
     */
    public io.reactivex.Observable<CallRecordingsDTO> getCallRecordings() {
        // Nothing is sent until subscription, and each new subscription queues a fresh request.
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CallRecordingsDTO>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<CallRecordingsDTO> emitter) throws Exception {
                final String uri = (CallRecordingManager.this.urls.getListUri()).toString();
                JsonGetRequest<CallRecordingsDTO> request = new JsonGetRequest<>
                        (com.android.volley.Request.Method.GET,
                                uri, CallRecordingsDTO.class, new Response.Listener<CallRecordingsDTO>() {
                            @Override
                            public void onResponse(CallRecordingsDTO response) {
                                // A success emits exactly one list and then ends the stream.
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (error != null) {
                                    Logger2.error("CallsManager", "error getCallRecordings " + error.getMessage());
                                }
                                // tryOnError delivers only while the subscriber is still attached,
                                // so a response arriving after disposal is not raised as an
                                // undeliverable error.
                                emitter.tryOnError(error);
                            }
                        });
                getRequestQueue().add(request);
            }
        });
    }

    /**
     * Pauses, resumes, saves or discards a recording
     *
     * @param id      - recording id
     * @param actions Action to perform
     */
    public io.reactivex.Observable<JSONObject> setCallRecordingState(final String id, final CallRecordingDTO.Action... actions) {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<JSONObject> emitter) throws Exception {
                Uri uri = CallRecordingManager.this.urls.getUpdateUri(id);
                // Only the first action is sent and any further ones are ignored; with no actions
                // the POST goes out with no action parameter. For example, id "42" with PAUSE
                // gives base/update/42?action=PAUSE.
                if (actions.length > 0) {
                    String action = actions[0].name();
                    uri = uri.buildUpon()
                            .appendQueryParameter("action", action)
                            .build();
                    Logger2.debug("CallsManager", "setCallRecordingState request recording id : " + id + " , " + action);
                }

                String uriStr = uri.toString();
                JsonPostRequest request = new JsonPostRequest(
                        com.android.volley.Request.Method.POST,
                        uriStr,
                        new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null body completes the stream without emitting an item.
                        if (response != null) {
                            emitter.onNext(response);
                        }
                        emitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Logger2.error("CallsManager", "error setCallRecordingState " + error.getMessage());
                        }
                        // A ParseError counts as completion
                        if (error instanceof ParseError) {
                            emitter.onComplete();
                        } else if (!emitter.isDisposed()) {
                            emitter.onError(error);
                        }
                    }
                });

                getRequestQueue().add(request);
            }
        });
    }

    /**
     * Non-static, so it can be created only from a manager instance; it builds endpoint Uris on
     * each call and caches nothing.
     */
    private class RecordingUris {

        Uri getListUri() {
            Uri uri = buildUri("list");
            return uri.buildUpon().build();
        }

        public Uri getBaseUri() {
            return ApiUris.callRecordingUri();
        }

        Uri getUpdateUri(String callRecordingId) {
            Uri uri = buildUri("update");
            return uri.buildUpon().appendPath(callRecordingId).build();
        }

        Uri buildUri(String segment) {
            Uri uri = getBaseUri();
            // Without a base URI the segment is dropped and Uri.EMPTY is returned, so getListUri
            // yields an empty Uri and getUpdateUri appends the id to that empty Uri.
            if (uri == null) {
                return Uri.EMPTY;
            } else {
                return uri.buildUpon().appendPath(segment).build();
            }
        }
    }
}
