package com.evrizo.mobile.android.rx.services.calls.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.EnumUtils;

/**
 * One call recording of the call recording api's list, filled by Gson. The member names are the
 * ones the recording updates carry (see CallRecordingViewHolder.update).
 */
public class CallRecordingDTO {

    /**
     * What can be done with a recording; the api takes and lists these by name.
     */
    public enum Action {
        PAUSE,
        RESUME,
        SAVE,
        DISCARD;

        /**
         * The action of that name, or null for an unknown or null name.
         */
        public static Action fromName(String name) {
            return EnumUtils.getEnum(Action.class, name);
        }
    }

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("userName")
    private String userName;
    @SerializedName("address")
    private String address;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("isLocalDevice")
    private boolean localDevice;
    @SerializedName("allowedActions")
    private List<String> allowedActions;
    /** Seconds since the call started. */
    @SerializedName("duration")
    private int duration;
    /** Seconds recorded so far. */
    @SerializedName("recordingDuration")
    private int recordingDuration;
    @SerializedName("isSaved")
    private boolean saved;
    @SerializedName("isPaused")
    private boolean paused;
    /** Start of the recording, in seconds since the epoch. */
    @SerializedName("timestamp")
    private int timestamp;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isLocalDevice() {
        return localDevice;
    }

    public void setLocalDevice(boolean localDevice) {
        this.localDevice = localDevice;
    }

    public List<String> getAllowedActions() {
        return allowedActions;
    }

    public void setAllowedActions(List<String> allowedActions) {
        this.allowedActions = allowedActions;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRecordingDuration() {
        return recordingDuration;
    }

    public void setRecordingDuration(int recordingDuration) {
        this.recordingDuration = recordingDuration;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
