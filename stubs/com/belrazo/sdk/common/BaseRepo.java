// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: a list of items the linked user sees, with a listener for its changes.
package com.belrazo.sdk.common;

import java.util.List;

public abstract class BaseRepo<T> {

    /** Told on the main thread which items were created, updated or deleted. */
    public interface OnRepoChangedListener<T> {
        void onCreated(List<T> items);

        void onUpdated(List<T> items);

        void onDeleted(List<T> items);
    }

    public abstract List<T> getList();

    /** Replaces the listener; null stops listening. */
    public abstract void setOnChangedListener(OnRepoChangedListener<T> listener);
}
