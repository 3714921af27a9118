package com.evrizo.mobile.android;

/**
 * Result callback for server requests.
 */
public interface ResultCallback {
    /**
     * Called when the server request succeeds.
     */
    void onSuccess();
    /**
     * Called when the server request fails.
     */
    void onFailure();
}
