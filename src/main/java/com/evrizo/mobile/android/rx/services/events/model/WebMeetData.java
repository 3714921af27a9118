/*
 * Carries a meeting identifier, read from the JSON key id into meetId by Gson and passed between
 * components as a single string in a Parcel.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WebMeetData implements Parcelable {
    @SerializedName("id")
    public String meetId;
    
    public WebMeetData() {
    }

    public WebMeetData(String id) {
        this.meetId = id;
    }

    public String getMeetId() {
        return meetId;
    }


    @Override
    public String toString() {
        return "WebMeetData{" +
                "meet_id='" + meetId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This one string is the only value the Parcel constructor reads, so any new field must be
        // added to both methods in the same position.
        dest.writeString(this.meetId);
    }

    protected WebMeetData(Parcel in) {
        this.meetId = in.readString();
    }

    public static final Parcelable.Creator<WebMeetData> CREATOR = new Parcelable.Creator<WebMeetData>() {
        @Override
        public WebMeetData createFromParcel(Parcel source) {
            return new WebMeetData(source);
        }

        @Override
        public WebMeetData[] newArray(int size) {
            return new WebMeetData[size];
        }
    };
}
