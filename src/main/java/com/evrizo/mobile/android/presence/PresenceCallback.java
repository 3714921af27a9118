package com.evrizo.mobile.android.presence;

/**
 * Outcome of a PresenceService request.
 */
public interface PresenceCallback {
    void onSuccess();

    void onFailure();
}
