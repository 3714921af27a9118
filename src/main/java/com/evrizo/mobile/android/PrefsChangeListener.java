/*
 * Receives the names of string preference keys that a flush reported as changed.
 */
package com.evrizo.mobile.android;

import java.util.Collection;

public interface PrefsChangeListener {
    void onKeysChanged(Collection<String> changedSet);
}
