// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: a scheduled conference; Parcelable because the app passes it to its details screen in a Bundle.
package com.evrizo.engine.sdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Id and pin code are given by ConferenceService.createConference. The participants must be
 * Parcelable for the conference to be parcelled.
 */
public class Conference implements Parcelable {
    String id;
    String pincode;
    private String meetId;
    private String binderId;
    private String name;
    private String timezone;
    private Date startTime;
    private Date endTime;
    private int smsTimeout;
    private int reminderTimeout;
    private Frequency frequency = Frequency.Never;
    private final List<Participant> participants = new ArrayList<>();
    private final List<String> dialInNumbers = new ArrayList<>();

    Conference() {
    }

    public String getId() {
        return id;
    }

    /** The web meet attached to the conference, null while there is none. */
    public String getMeetId() {
        return meetId;
    }

    public String getBinderId() {
        return binderId;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setSMSTimeout(int minutes) {
        this.smsTimeout = minutes;
    }

    public void setReminderTimeout(int minutes) {
        this.reminderTimeout = minutes;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public List<String> getDialInNumbers() {
        return dialInNumbers;
    }

    public String getPincode() {
        return pincode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(pincode);
        out.writeString(meetId);
        out.writeString(binderId);
        out.writeString(name);
        out.writeString(timezone);
        out.writeLong(startTime != null ? startTime.getTime() : -1);
        out.writeLong(endTime != null ? endTime.getTime() : -1);
        out.writeInt(smsTimeout);
        out.writeInt(reminderTimeout);
        out.writeString(frequency.name());
        out.writeStringList(dialInNumbers);
        out.writeList(participants);
    }

    public static final Parcelable.Creator<Conference> CREATOR = new Parcelable.Creator<Conference>() {
        @Override
        public Conference createFromParcel(Parcel in) {
            Conference conference = new Conference();
            conference.id = in.readString();
            conference.pincode = in.readString();
            conference.meetId = in.readString();
            conference.binderId = in.readString();
            conference.name = in.readString();
            conference.timezone = in.readString();
            long start = in.readLong();
            long end = in.readLong();
            conference.startTime = start >= 0 ? new Date(start) : null;
            conference.endTime = end >= 0 ? new Date(end) : null;
            conference.smsTimeout = in.readInt();
            conference.reminderTimeout = in.readInt();
            conference.frequency = Frequency.valueOf(in.readString());
            in.readStringList(conference.dialInNumbers);
            in.readList(conference.participants, Conference.class.getClassLoader());
            return conference;
        }

        @Override
        public Conference[] newArray(int size) {
            return new Conference[size];
        }
    };
}
