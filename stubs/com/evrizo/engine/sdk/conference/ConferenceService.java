// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the conference service, keeping the conferences created in memory.
package com.evrizo.engine.sdk.conference;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallService;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Answers come at once, on the caller's thread. A created conference gets the id "conf-N" and the
 * pin code 100000 + N; it has no dial-in numbers and no meet id.
 */
public class ConferenceService {
    private final CallService callService;
    private final Map<String, Conference> conferences = new LinkedHashMap<>();
    private int count = 0;

    public ConferenceService(CallService callService) {
        this.callService = callService;
    }

    public void createConference(Conference conference, AsyncCompletion<Conference> completion) {
        count++;
        conference.id = "conf-" + count;
        conference.pincode = String.valueOf(100000 + count);
        conferences.put(conference.id, conference);
        if (completion != null) {
            completion.onSuccess(new AsyncResult<Conference>(conference));
        }
    }

    /** An unknown id gives a result holding null. */
    public void getConference(String id, AsyncCompletion<Conference> completion) {
        completion.onSuccess(new AsyncResult<Conference>(conferences.get(id)));
    }

    /** All conferences, in creation order; the completion may be null. */
    public Future<AsyncResult<List<Conference>>> getConferences(AsyncCompletion<List<Conference>> completion) {
        final AsyncResult<List<Conference>> result = new AsyncResult<List<Conference>>(new ArrayList<>(conferences.values()));
        FutureTask<AsyncResult<List<Conference>>> future = new FutureTask<>(new Callable<AsyncResult<List<Conference>>>() {
            @Override
            public AsyncResult<List<Conference>> call() {
                return result;
            }
        });
        future.run();
        if (completion != null) {
            completion.onSuccess(result);
        }
        return future;
    }

    /**
     * Joins by placing a call to the conference (its pin code, shown under its name); fails for an
     * unknown conference or when the call can't be placed (engine not signed in).
     */
    public void joinConference(String id, AnswerPlace answerPlace, AsyncCompletion<Void> completion) {
        Conference conference = conferences.get(id);
        if (conference == null) {
            completion.onFailure(new IllegalArgumentException("Unknown conference " + id));
            return;
        }
        Call call = callService.placeCall(conference.pincode, conference.getName(), null);
        if (call == null) {
            completion.onFailure(new IllegalStateException("Could not call conference " + id));
        } else {
            completion.onSuccess(new AsyncResult<Void>(null));
        }
    }
}
