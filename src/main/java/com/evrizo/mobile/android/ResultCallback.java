package com.evrizo.mobile.android;

/**
 * Result callback for server requests.
 */
public interface ResultCallback<T> {
    /**
     * Called when the server request succeeds, with its result.
     */
    void onSuccess(T result);
    /**
     * Called when the server request fails.
     */
    void onFailure();
}
