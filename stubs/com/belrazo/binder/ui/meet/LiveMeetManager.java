// Stand-in for the chat SDK's UI library (com.belrazo.binder.ui), which can't be had: the live meet the user is in, kept on the binder engine.
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Meets are items of the user's own binder ("meets": meet id -> binder_id, topic, host,
 * in_progress). The user is in at most one; audio joins at once, as no media is carried here.
 */
public class LiveMeetManager {
    public enum RoomStatus {
        NOT_STARTED, STARTED
    }

    public interface OnMeetStartCallback {
        void onMeetStarted(String sessionId);

        void onMeetStartFailed(int errorCode, String errorMessage);
    }

    public interface OnMeetJoinCallback {
        void onMeetJoined(String sessionId);

        void onMeetJoinFailed(int errorCode, String errorMessage);

        void onPersonalRoomJoined(RoomStatus status);
    }

    public interface OnAudioAutoJoinCallback {
        void onAudioAutoJoined();

        void onAudioAutoJoinFailed(SessionError sessionError);
    }

    private static LiveMeetManager instance;
    private String meetId;
    private boolean audioOnly;

    public static synchronized LiveMeetManager getInst() {
        if (instance == null) {
            instance = new LiveMeetManager();
        }
        return instance;
    }

    public static boolean isMeetInProgress() {
        return getInst().meetId != null;
    }

    private MxBinderSdk sdk() {
        return SdkFactory.getBinderSdk();
    }

    /** Sets how the next meet runs: audio only, and whether video starts. */
    public void setMeetFlags(boolean audioOnly, boolean video) {
        this.audioOnly = audioOnly;
    }

    /** Makes a meet of the host's on the server and returns its id. */
    public String createMeet(String hostId) {
        JSONObject meet = new JSONObject();
        try {
            meet.put("binder_id", sdk().nextId()).put("host", hostId).put("in_progress", true).put("audio_only", audioOnly);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return sdk().createItem(sdk().getUserId(), "meets", meet);
    }

    public void startMeet(MxSessionProvider.MxSessionConfig config, List<String> invitees, boolean video,
            OnMeetStartCallback startCallback, OnAudioAutoJoinCallback audioCallback) {
        if (meetId != null) {
            startCallback.onMeetStartFailed(409, "Already in a meet");
            return;
        }
        meetId = createMeet(sdk().getUserId());
        sdk().updateItem(sdk().getUserId(), meetId, "topic", config.topic);
        startCallback.onMeetStarted(meetId);
        audioCallback.onAudioAutoJoined();
    }

    public void joinMeet(String id, boolean video, OnMeetJoinCallback joinCallback, OnAudioAutoJoinCallback audioCallback) {
        if (!isInProgress(id)) {
            joinCallback.onMeetJoinFailed(404, "No meet " + id + " in progress");
            return;
        }
        meetId = id;
        joinCallback.onMeetJoined(id);
        audioCallback.onAudioAutoJoined();
    }

    public boolean isInProgress(String id) {
        return id != null && sdk().item(sdk().getUserId(), id).optBoolean("in_progress");
    }

    public boolean isHost() {
        return meetId != null && sdk().getUserId().equals(sdk().item(sdk().getUserId(), meetId).optString("host"));
    }

    public String getMeetId() {
        return meetId;
    }

    public String getMeetBinderId() {
        return meetId != null ? sdk().item(sdk().getUserId(), meetId).optString("binder_id") : null;
    }

    /** Leaves the meet; the host ends it for everyone. */
    public void leaveOrEndMeet(Interactor.Callback<Void> callback) {
        if (meetId != null && isHost()) {
            sdk().updateItem(sdk().getUserId(), meetId, "in_progress", false);
        }
        meetId = null;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }
}
