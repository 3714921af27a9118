package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.SerializedName;

/**
 * "project_info" of google-services.json: the project number is the FCM sender id.
 */
public class ProjectInfo {

    @SerializedName("project_number")
    private String projectNumber;
    @SerializedName("firebase_url")
    private String firebaseUrl;

    public String getProjectNumber() {
        return projectNumber;
    }

    public String getFirebaseUrl() {
        return firebaseUrl;
    }
}
