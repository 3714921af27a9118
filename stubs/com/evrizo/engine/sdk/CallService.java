// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the call service, keeping calls in memory and moving them through their states on the main looper.
package com.evrizo.engine.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls change state only on the main looper. A placed call stays Calling until it is Connected
 * after ANSWER_DELAY_MS (the remote side always answers); the app reads Ringing as a call ringing
 * in, to answer or decline. An incoming call (simulateIncomingCall) stays Ringing until answer() or decline(). Steps the
 * engine would take on its own (Connecting, Holding, Resuming, Declining, Disconnecting,
 * Transferring...) finish after STEP_DELAY_MS; an ended call becomes Terminated and is removed.
 * Under Robolectric, advance them with shadowOf(Looper.getMainLooper()).idleFor(...).
 */
public class CallService {
    public static final long ANSWER_DELAY_MS = 1500;
    public static final long STEP_DELAY_MS = 200;

    private final Engine engine;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Call> calls = new ArrayList<>();
    private final Map<Call, Call> transferPartners = new HashMap<>();
    private final CopyOnWriteArrayList<CallServiceListener> serviceListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<CallStateListener> stateListeners = new CopyOnWriteArrayList<>();

    CallService(Engine engine) {
        this.engine = engine;
    }

    public void registerCallServiceListener(CallServiceListener listener) {
        serviceListeners.addIfAbsent(listener);
    }

    public void unregisterCallServiceListener(CallServiceListener listener) {
        serviceListeners.remove(listener);
    }

    public void registerCallStateListener(CallStateListener listener) {
        stateListeners.addIfAbsent(listener);
    }

    public void unRegisterCallStateListener(CallStateListener listener) {
        stateListeners.remove(listener);
    }

    public List<Call> getCalls() {
        return new ArrayList<>(calls);
    }

    public Call getCall(String uniqueId) {
        for (Call call : calls) {
            if (call.getUniqueId().equals(uniqueId)) {
                return call;
            }
        }
        return null;
    }

    /**
     * Places an outgoing call; needs a signed-in engine. A connected call is put on hold first.
     * The listener may be null.
     */
    public Call placeCall(String number, String displayName, CallOperationResultListener listener) {
        if (!engine.isLoggedIn()) {
            if (listener != null) {
                listener.callOperationFailure(CallOperationResultListener.FailureReasons.NotSignedIn);
            }
            return null;
        }
        if (number == null || number.trim().isEmpty()) {
            if (listener != null) {
                listener.callOperationFailure(CallOperationResultListener.FailureReasons.InvalidNumber);
            }
            return null;
        }
        Call call = new Call(this, UUID.randomUUID().toString(), number, displayName, false, Call.CallStates.Calling);
        holdOthers(call);
        add(call);
        if (listener != null) {
            listener.callOperationSuccess(call);
        }
        schedule(call);
        return call;
    }

    /**
     * Not an engine member: a call from remoteNumber arrives and rings (used by the push handler
     * and tests). Beyond the configured incoming-calls limit the call is refused and null returned.
     */
    public Call simulateIncomingCall(String remoteNumber, String displayName) {
        int limit = engine.getConfiguration().getIncomingCallsLimit();
        int incoming = 0;
        for (Call call : calls) {
            if (call.isIncoming()) {
                incoming++;
            }
        }
        if (limit > 0 && incoming >= limit) {
            engine.log("CallService", "incoming call from " + remoteNumber + " refused: limit " + limit);
            return null;
        }
        Call call = new Call(this, UUID.randomUUID().toString(), remoteNumber, displayName, true, Call.CallStates.Ringing);
        add(call);
        return call;
    }

    boolean isLive(Call call) {
        if (!calls.contains(call)) {
            return false;
        }
        switch (call.state) {
            case Declining:
            case Disconnecting:
            case Disconnected:
            case Failed:
            case Transferred:
            case Terminated:
                return false;
            default:
                return true;
        }
    }

    void holdOthers(Call call) {
        for (Call other : getCalls()) {
            if (other != call && other.state == Call.CallStates.Connected) {
                setState(other, Call.CallStates.Holding);
            }
        }
    }

    void transferPartner(Call call, Call other) {
        transferPartners.put(call, other);
    }

    void setState(Call call, Call.CallStates state) {
        if (call.state == state) {
            return;
        }
        call.state = state;
        if (state == Call.CallStates.Connected && call.connectedAt < 0) {
            call.connectedAt = SystemClock.elapsedRealtime();
        } else if (state == Call.CallStates.Terminated) {
            call.endedAt = SystemClock.elapsedRealtime();
        }
        engine.log("CallService", "call " + call.getUniqueId() + " -> " + state.name());
        for (CallStateListener listener : stateListeners) {
            listener.onCallStateChanged(call, state);
        }
        if (state == Call.CallStates.Transferred) {
            Call other = transferPartners.remove(call);
            if (other != null && isLive(other)) {
                setState(other, Call.CallStates.Terminated);
            }
        }
        if (state == Call.CallStates.Terminated) {
            calls.remove(call);
            transferPartners.remove(call);
            for (CallServiceListener listener : serviceListeners) {
                listener.onCallTerminated(call);
            }
        } else {
            schedule(call);
        }
    }

    private void add(Call call) {
        calls.add(call);
        engine.log("CallService", "call " + call.getUniqueId() + " created, " + (call.isIncoming() ? "incoming" : "outgoing"));
        for (CallServiceListener listener : serviceListeners) {
            listener.onCallCreated(call);
        }
    }

    /** Posts the step the engine takes on its own from the call's present state, if any. */
    private void schedule(final Call call) {
        final Call.CallStates from = call.state;
        Call.CallStates to;
        long delay = STEP_DELAY_MS;
        switch (from) {
            case Calling:
                to = Call.CallStates.Connected;
                delay = ANSWER_DELAY_MS;
                break;
            case Connecting:
            case Resuming:
                to = Call.CallStates.Connected;
                break;
            case Holding:
                to = Call.CallStates.OnHold;
                break;
            case Declining:
                to = Call.CallStates.Terminated;
                break;
            case Disconnecting:
                to = Call.CallStates.Disconnected;
                break;
            case Transferring:
            case BlindTransferring:
                to = Call.CallStates.Transferred;
                break;
            case Disconnected:
            case Failed:
            case Transferred:
                to = Call.CallStates.Terminated;
                delay = 0;
                break;
            default:
                return;
        }
        final Call.CallStates next = to;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A step is dropped when the call has moved on meanwhile (e.g. hung up while ringing).
                if (call.state == from && calls.contains(call)) {
                    setState(call, next);
                }
            }
        }, delay);
    }
}
