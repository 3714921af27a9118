// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: the callback of an asynchronous model call.
package com.belrazo.binder.model.interactor;

public interface Interactor {
    interface Callback<T> {
        void onCompleted(T result);

        void onError(int errorCode, String message);
    }
}
