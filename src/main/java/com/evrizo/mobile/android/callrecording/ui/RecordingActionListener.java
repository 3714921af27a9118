package com.evrizo.mobile.android.callrecording.ui;

/**
 * Implemented by whoever shows the list, so it can react once an action has been accepted.
 */
public interface RecordingActionListener {

    /**
     * Called after a recording action succeeded
     */
    void onRecordingActionDone();
}
