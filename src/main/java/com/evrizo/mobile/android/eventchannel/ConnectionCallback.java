package com.evrizo.mobile.android.eventchannel;

/**
 * Asked to confirm the server connection once the event channel has a session; while it is set,
 * the channel confirms instead of sending.
 */
public interface ConnectionCallback {

    /**
     * What the channel hands over when it confirms the connection.
     */
    interface Confirmation {
    }

    void confirm(Confirmation confirmation);
}
