package com.evrizo.mobile.android.rx.services.calls.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The call recording api's list answer, {"recordings": [recording, ...]}, filled by Gson.
 */
public class CallRecordingsDTO {
    @SerializedName("recordings")
    private List<CallRecordingDTO> recordings = new ArrayList<>();

    /**
     * Never null; RecordingActionController sorts this list in place.
     */
    public List<CallRecordingDTO> getRecordings() {
        if (recordings == null) {
            recordings = new ArrayList<>();
        }
        return recordings;
    }
}
