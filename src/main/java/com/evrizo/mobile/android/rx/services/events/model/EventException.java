package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One exception of a recurring event: the occurrence that originally started at originalStart is
 * either cancelled or moved to dateTimeStart - dateTimeEnd. Dates are ISO UTC strings like the
 * event's own.
 */
public class EventException implements Parcelable {
    @SerializedName("originalStart")
    @Expose
    private String originalStart;
    @SerializedName("dateTimeStart")
    @Expose
    private String dateTimeStart;
    @SerializedName("dateTimeEnd")
    @Expose
    private String dateTimeEnd;
    @SerializedName("cancelled")
    @Expose
    private Boolean cancelled;

    public EventException() {
    }

    protected EventException(Parcel in) {
        // Same order as writeToParcel.
        this.originalStart = (String) in.readValue(String.class.getClassLoader());
        this.dateTimeStart = (String) in.readValue(String.class.getClassLoader());
        this.dateTimeEnd = (String) in.readValue(String.class.getClassLoader());
        this.cancelled = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EventException.class != o.getClass()) return false;
        EventException that = (EventException) o;
        return Objects.equals(originalStart, that.originalStart) &&
                Objects.equals(dateTimeStart, that.dateTimeStart) &&
                Objects.equals(dateTimeEnd, that.dateTimeEnd) &&
                Objects.equals(cancelled, that.cancelled);
    }

    @Override
    public int hashCode() {
        return Objects.hash(originalStart, dateTimeStart, dateTimeEnd, cancelled);
    }

    @Override
    public String toString() {
        return "EventException{" +
                "originalStart='" + originalStart + '\'' +
                ", dateTimeStart='" + dateTimeStart + '\'' +
                ", dateTimeEnd='" + dateTimeEnd + '\'' +
                ", cancelled=" + cancelled +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(originalStart);
        dest.writeValue(dateTimeStart);
        dest.writeValue(dateTimeEnd);
        dest.writeValue(cancelled);
    }

    public static final Parcelable.Creator<EventException> CREATOR = new Parcelable.Creator<EventException>() {

        @Override
        public EventException createFromParcel(Parcel source) {
            return new EventException(source);
        }

        @Override
        public EventException[] newArray(int size) {
            return new EventException[size];
        }
    };
}
