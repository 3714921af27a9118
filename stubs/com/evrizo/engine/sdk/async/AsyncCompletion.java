// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: told when an asynchronous engine operation ends.
package com.evrizo.engine.sdk.async;

public interface AsyncCompletion<T> {
    void onSuccess(AsyncResult<T> result);

    void onFailure(Throwable throwable);
}
