package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a client's "api_key" in google-services.json.
 */
public class ApiKey {

    @SerializedName("current_key")
    private String currentKey;

    public String getCurrentKey() {
        return currentKey;
    }
}
