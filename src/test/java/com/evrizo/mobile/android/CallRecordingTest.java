package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.viewmodel.RecordingActionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The call recording tab lists the live recordings and pauses, resumes, saves and discards them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CallRecordingTest {

    private BackendServer backend;
    private MainFragmentActivity main;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        main = startConfigured(backend).get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void tabListsRecordingsWithTimersAndRowsFollowTheirActions() throws Exception {
        clickMenuItem(main, main.getString(R.string.tab_call_recording));
        assertTrue(until(() -> main.findViewById(R.id.recording_list) != null));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recording_list);
        assertTrue(until(() -> list.getChildCount() == 2));
        // newest first: Bob's call (95 s, recording) before the support line (600 s, paused and saved)
        assertEquals("Bob Baker", text(list, 0, R.id.primary_text));
        assertEquals("Support line", text(list, 1, R.id.primary_text));
        assertEquals("Carol Chen", text(list, 1, R.id.secondary_text));
        Chronometer timer = (Chronometer) list.getChildAt(0).findViewById(R.id.recording_timer);
        assertTrue(SystemClock.elapsedRealtime() - timer.getBase() >= 95000);

        list.getChildAt(0).findViewById(R.id.pause_button).performClick();
        list.getChildAt(1).findViewById(R.id.save_button).performClick();
        assertTrue(until(() -> text(list, 0, R.id.status_text).equals(main.getString(R.string.call_recording_is_paused))));
        assertTrue(until(() -> text(list, 1, R.id.status_text).equals(main.getString(R.string.call_recording_discarded))));
        String recordings = get(backend, "/api/call/recording/example.test/alice/list");
        assertTrue(recordings, recordings.contains("\"id\":\"rec-1\",\"displayName\":\"Bob Baker\"")
                && recordings.matches(".*rec-1.*\"isPaused\":true,\"isSaved\":false.*rec-2.*\"isPaused\":true,\"isSaved\":false.*"));
    }

    @Test
    public void anActionIsRetriedWhileAChangeIsUnderWayAndOtherErrorsFailAtOnce() throws Exception {
        RecordingActionController controller = new RecordingActionController(main);
        AtomicReference<String> result = new AtomicReference<>();
        controller.submitRecording("rec-1", CallRecordingDTO.Action.PAUSE, callback(result));
        assertTrue(until(() -> result.get() != null));
        assertEquals("done", result.getAndSet(null));
        // the pause is under way for a second: the stand-in answers 409 until then
        controller.submitRecording("rec-1", CallRecordingDTO.Action.SAVE, callback(result));
        assertTrue(until(() -> result.get() != null));
        assertEquals("done", result.getAndSet(null));
        assertTrue(get(backend, "/api/call/recording/example.test/alice/list").contains("\"isPaused\":true,\"isSaved\":true"));

        long started = System.currentTimeMillis();
        controller.submitRecording("no-such-recording", CallRecordingDTO.Action.PAUSE, callback(result));
        assertTrue(until(() -> result.get() != null));
        assertEquals("failed", result.get());
        assertTrue(System.currentTimeMillis() - started < 500);
    }

    @Test
    public void aFailedRequestGivesTheLastListAgain() throws Exception {
        RecordingActionController controller = new RecordingActionController(main);
        AtomicReference<List<CallRecordingDTO>> first = new AtomicReference<>();
        controller.fetchRecordings().subscribe(first::set);
        assertTrue(until(() -> first.get() != null));
        assertEquals(2, first.get().size());
        backend.stop();
        AtomicReference<List<CallRecordingDTO>> again = new AtomicReference<>();
        controller.fetchRecordings().subscribe(again::set);
        assertTrue(until(() -> again.get() != null));
        assertEquals(first.get(), again.get());
    }

    private static ResultCallback<Void> callback(AtomicReference<String> result) {
        return new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                result.set("done");
            }

            @Override
            public void onFailure() {
                result.set("failed");
            }
        };
    }

    private static String text(RecyclerView list, int row, int id) {
        View view = list.getChildAt(row);
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }
}
