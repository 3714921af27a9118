// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: the answer of an asynchronous call, always given on the main thread.
package com.belrazo.sdk.common;

public interface ApiCallback<T> {
    void onCompleted(T result);

    void onError(int errorCode, String errorMessage);
}
