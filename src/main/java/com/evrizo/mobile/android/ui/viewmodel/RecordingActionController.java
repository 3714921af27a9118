/*
 * Wraps the call recording manager in RxJava streams. There is a one-shot fetch and a repeating
 * poll of the recording list, both sorted newest first, and a call that sets a session's recording
 * state with retries. The two list streams share cachedRecordings. Each successful response
 * replaces it, and an error is answered with the last cached list, or an empty list before any
 * success, so these streams emit no error. submitRecording reports its outcome through a
 * ResultCallback on the main thread.
 */
package com.evrizo.mobile.android.ui.viewmodel;

import android.content.Context;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ResultCallback;
import com.evrizo.mobile.android.callrecording.ui.CallRecordingManager;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingsDTO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class RecordingActionController {
    /**
     * Used only to get the CallRecordingManager instance for each request.
     */
    private Context context;
    /**
     * The last list the server gave (empty before the first), which both recording streams give
     * again when a request fails.
     */
    private volatile List<CallRecordingDTO> cachedRecordings = new ArrayList<>();

    /**
     * Error fallback shared by both list streams. It ignores the throwable and returns whatever
     * list is cached at that moment.
     */
    private final Function<Throwable, List<CallRecordingDTO>> lastRecordings = new Function<Throwable, List<CallRecordingDTO>>() {
        @Override
        public List<CallRecordingDTO> apply(Throwable throwable) {
            return cachedRecordings;
        }
    };

    public RecordingActionController(Context context) {
        this.context = context;
    }

    /**
     * Makes one request. It sorts the response in place, caches and emits it, then completes; on
     * failure it emits the cache and completes.
     */
    public Observable<List<CallRecordingDTO>> fetchRecordings() {
        return CallRecordingManager.getInstance(context)
                .getCallRecordings()
                .flatMap(new Function<CallRecordingsDTO, ObservableSource<List<CallRecordingDTO>>>() {
                    @Override
                    public ObservableSource<List<CallRecordingDTO>> apply(final CallRecordingsDTO callRecordingsDTO) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<List<CallRecordingDTO>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<CallRecordingDTO>> emitter) throws Exception {
                                // Runs when the inner Observable is subscribed, so the cache
                                // changes only as the response is consumed.
                                cachedRecordings = sortNewestFirst(callRecordingsDTO.getRecordings());
                                emitter.onNext(cachedRecordings);
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .onErrorReturn(lastRecordings);
    }

    /**
     * Same request chain as fetchRecordings, resubscribed by repeatWhen on the ticks of a
     * one-second interval, so it keeps emitting until the subscriber disposes. A failed round
     * emits the cache and polling continues.
     */
    public Observable<List<CallRecordingDTO>> pollRecordings() {
        return CallRecordingManager.getInstance(context)
                .getCallRecordings()
                .flatMap(new Function<CallRecordingsDTO, ObservableSource<List<CallRecordingDTO>>>() {
                    @Override
                    public ObservableSource<List<CallRecordingDTO>> apply(final CallRecordingsDTO callRecordingsDTO) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<List<CallRecordingDTO>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<CallRecordingDTO>> emitter) throws Exception {
                                cachedRecordings = sortNewestFirst(callRecordingsDTO.getRecordings());
                                emitter.onNext(cachedRecordings);
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .onErrorReturn(lastRecordings)
                .repeatWhen(new Function<Observable<Object>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Object> notifications) throws Exception {
                        // The interval ignores the completion notifications and ticks once a
                        // second, starting at once.
                        return Observable.interval( 0L, 1L, TimeUnit.SECONDS);
                    }
                });
    }

    /**
     * Sorts the list held by the response rather than a copy, and returns that same list.
     */
    private List<CallRecordingDTO> sortNewestFirst(List<CallRecordingDTO> recordings) {
        Collections.sort(recordings, recordingDateComparator);
        return recordings;
    }

    private static Comparator<CallRecordingDTO> recordingDateComparator = new Comparator<CallRecordingDTO>() {
        @Override
        public int compare(CallRecordingDTO o1, CallRecordingDTO o2) {
            // The arguments are swapped so timestamps sort in descending order: 200 comes before
            // 100.
            return Integer.compare(o2.getTimestamp(), o1.getTimestamp());
        }
    };

    /**
     * Subscribes at once on the io scheduler and delivers to the callback on the main thread.
     * Completion calls onSuccess with null, and a final error calls onFailure.
     */
    public void submitRecording(String callSessionId,
                                 CallRecordingDTO.Action recordingState,
                                 final ResultCallback<Void> callback) {
        CallRecordingManager.getInstance(context)
                .setCallRecordingState(callSessionId, recordingState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        // Retry up to five times while the server answers with a conflict
                        return throwableObservable.zipWith(Observable.range( 1, 5), new BiFunction<Throwable, Integer, Integer>() {
                            @Override
                            public Integer apply(Throwable throwable, Integer count) throws Exception {
                                // A conflict response maps to its attempt number; any other error
                                // maps to 5, which stops retrying at once.
                                VolleyError volleyError = (VolleyError)throwable;
                                if ( (volleyError != null) &&
                                        ( volleyError.networkResponse != null) &&
                                        ( volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT)) {
                                    return count;
                                }

                                return 5;
                            }

                        }).flatMap(new Function<Integer, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Integer count) throws Exception {
                                // Counts 1 to 4 retry after 500 ms. A fifth consecutive conflict
                                // reaches 5 and fails with a new Throwable, so there are at most
                                // four retries.
                                if ( count >= 5) {
                                    return Observable.error(new Callable<Throwable>() {
                                        @Override
                                        public Throwable call() throws Exception {
                                            return new Throwable();
                                        }
                                    });
                                }

                                return Observable.timer(500L, TimeUnit.MILLISECONDS);
                            }
                        });
                    }
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure();
                    }

                    @Override
                    public void onComplete() {
                        callback.onSuccess(null);
                    }
                });
    }
}
