// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: one call, kept in memory; its state changes go through the CallService stand-in, which tells the listeners.
package com.evrizo.engine.sdk;

import android.os.SystemClock;

public class Call {

    /**
     * The app reads some states by ordinal: 0 Idle, 1 Calling, 2 Connecting, 3 Ringing,
     * 4 CallingWithEarlyMedia, 5 Declining, 6 None, 7 Connected, 8 OnHold, 9 Holding, 10 Resuming,
     * 11 RemoteHold, 12 Disconnecting, 13 Disconnected, 14 Transferring, 15 BlindTransferring,
     * 16 Failed, 17 Transferred, 18 Terminated. Keep the order.
     */
    public enum CallStates {
        Idle, Calling, Connecting, Ringing, CallingWithEarlyMedia, Declining, None, Connected, OnHold,
        Holding, Resuming, RemoteHold, Disconnecting, Disconnected, Transferring, BlindTransferring,
        Failed, Transferred, Terminated
    }

    private final CallService service;
    private final String uniqueId;
    private final String remoteNumber;
    private final String displayName;
    private final boolean incoming;
    CallStates state;
    private boolean muted = false;
    private final StringBuilder dtmfDigits = new StringBuilder();
    String transferTarget = null;
    long connectedAt = -1;
    long endedAt = -1;

    Call(CallService service, String uniqueId, String remoteNumber, String displayName, boolean incoming, CallStates state) {
        this.service = service;
        this.uniqueId = uniqueId;
        this.remoteNumber = remoteNumber;
        this.displayName = displayName;
        this.incoming = incoming;
        this.state = state;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public CallStates getCallState() {
        return state;
    }

    /** The display name the call was placed or received with, else the remote number. */
    public String getRemotePartyDisplayName() {
        return displayName == null || displayName.isEmpty() ? remoteNumber : displayName;
    }

    /** The remote party's directory id; the stand-in has no directory, so it is always empty. */
    public String getRemotePartyId() {
        return "";
    }

    /** Not an engine member: the number dialed or calling in, for tests. */
    public String getRemoteNumber() {
        return remoteNumber;
    }

    public boolean isIncoming() {
        return incoming;
    }

    /** Seconds since the call first connected; 0 before that, frozen once it ended. */
    public long getDuration() {
        if (connectedAt < 0) {
            return 0;
        }
        long end = endedAt < 0 ? SystemClock.elapsedRealtime() : endedAt;
        return (end - connectedAt) / 1000;
    }

    public void answer() {
        if (incoming && state == CallStates.Ringing) {
            service.holdOthers(this);
            service.setState(this, CallStates.Connecting);
        }
    }

    /** Refuses a ringing incoming call; on any other live call it hangs up. */
    public void decline() {
        if (incoming && state == CallStates.Ringing) {
            service.setState(this, CallStates.Declining);
        } else {
            hangup();
        }
    }

    public void hangup() {
        if (service.isLive(this)) {
            service.setState(this, CallStates.Disconnecting);
        }
    }

    public void hold() {
        if (state == CallStates.Connected) {
            service.setState(this, CallStates.Holding);
        }
    }

    /** Resumes a held call; any other connected call is put on hold first. */
    public void resume() {
        if (state == CallStates.OnHold) {
            service.holdOthers(this);
            service.setState(this, CallStates.Resuming);
        }
    }

    public void mute() {
        muted = true;
    }

    public void unMute() {
        muted = false;
    }

    public boolean isMuted() {
        return muted;
    }

    /** Sends one DTMF digit on a connected call. */
    public void sendDTMF(char digit) {
        if (state == CallStates.Connected) {
            dtmfDigits.append(digit);
        }
    }

    /** Not an engine member: every DTMF digit sent on this call, in order, for tests. */
    public String getDtmfDigits() {
        return dtmfDigits.toString();
    }

    /** Attended transfer: joins this call's remote party with the other call's; both calls end. */
    public void transferTo(Call other) {
        if (other != null && other != this && service.isLive(this) && service.isLive(other)) {
            transferTarget = other.getRemoteNumber();
            service.transferPartner(this, other);
            service.setState(this, CallStates.Transferring);
        }
    }

    /** Blind transfer of a connected or held call to a number; the call ends. */
    public void transferTo(String number) {
        if (state == CallStates.Connected || state == CallStates.OnHold) {
            transferTarget = number;
            service.setState(this, CallStates.BlindTransferring);
        }
    }

    /** Not an engine member: the number this call was transferred to, or null, for tests. */
    public String getTransferTarget() {
        return transferTarget;
    }
}
