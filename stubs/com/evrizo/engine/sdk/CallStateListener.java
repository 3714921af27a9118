// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: told of each call's state changes.
package com.evrizo.engine.sdk;

public interface CallStateListener {
    void onCallStateChanged(Call call, Call.CallStates state);

    void onCallDurationChanged(Call call, long oldDuration);

    void onCallRemotePartyChanged(Call call);
}
