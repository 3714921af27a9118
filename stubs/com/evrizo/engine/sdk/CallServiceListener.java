// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: told when a call is added to or removed from the call service.
package com.evrizo.engine.sdk;

public interface CallServiceListener {
    void onCallCreated(Call call);

    /** Called once the call is Terminated and no longer in CallService.getCalls(). */
    void onCallTerminated(Call call);
}
