/*
 * Holds a web meeting response with a code and its meeting data, mapped from the JSON keys code
 * and data by Gson and passed between components as a Parcel.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WebMeet implements Parcelable {

    @SerializedName("code")
    public String code;
    @SerializedName("data")
    public WebMeetData data;

    public WebMeet() {
    }

    /**
     * Leaves code null; only the data is set.
     */
    public WebMeet(WebMeetData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "WebMeet{" +
                "code='" + code + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes code then data; the Parcel constructor reads them back in that order, and a null
        // data is written and restored as null.
        dest.writeString(this.code);
        dest.writeParcelable(this.data, flags);
    }

    protected WebMeet(Parcel in) {
        this.code = in.readString();
        this.data = in.readParcelable(WebMeetData.class.getClassLoader());
    }

    public static final Parcelable.Creator<WebMeet> CREATOR = new Parcelable.Creator<WebMeet>() {
        @Override
        public WebMeet createFromParcel(Parcel source) {
            return new WebMeet(source);
        }

        @Override
        public WebMeet[] newArray(int size) {
            return new WebMeet[size];
        }
    };
}
