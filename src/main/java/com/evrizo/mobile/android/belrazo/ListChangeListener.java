/*
 * Callback that receives batches of created, updated or deleted items of type V.
 */
package com.evrizo.mobile.android.belrazo;

import java.util.List;

public interface ListChangeListener<V> {
    void onCreated(List<V> created);

    void onUpdated(List<V> updated);

    void onDeleted(List<V> deleted);
}
