// Stand-in for the chat SDK (com.belrazo.sdk2), which can't be had: a call carried by a meet; its state is kept in the call log.
package com.belrazo.sdk2.meet.impl;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

public class MeetCallSession implements CallSession {
    private final Call call;
    private final MeetSessionImpl meetSession;

    public MeetCallSession(Call call, MeetSessionImpl meetSession) {
        this.call = call;
        this.meetSession = meetSession;
    }

    @Override
    public Call getCall() {
        return call;
    }

    public MeetSessionImpl getMeetSession() {
        return meetSession;
    }

    /** Writes the call's new state into its call log, which tells the call log's subscribers. */
    public static void updateCallState(Call call, CallState state, Interactor.Callback<Void> callback) {
        SdkFactory.getBinderSdk().updateItem(call.getCallLog().getObjectId(), call.getCallLog().getId(), "call_status", state.getCode());
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** The same, for a call that moves into a meet of its own. */
    public static void updateCallStateWithMeet(Call call, CallState state, String meetId, String meetBinderId,
            Interactor.Callback<Void> callback) {
        SdkFactory.getBinderSdk().updateItem(call.getCallLog().getObjectId(), call.getCallLog().getId(), "meet_id", meetId);
        SdkFactory.getBinderSdk().updateItem(call.getCallLog().getObjectId(), call.getCallLog().getId(), "meet_binder_id", meetBinderId);
        updateCallState(call, state, callback);
    }

    /** Tells the call's screen of a state the far end gave it; the stand-in has no screen, so it logs it. */
    public static void notifyCallState(Call call, CallState state) {
        Log.i("MeetCallSession", "call {} is {}", call, state);
    }
}
