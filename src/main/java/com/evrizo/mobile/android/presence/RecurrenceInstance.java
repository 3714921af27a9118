/*
 * One occurrence of a repeating event, with start and end strings and its own cancelled flag.
 * PresenceCalendar parses start and end with AppUtils.parseIsoDate and skips an occurrence whose
 * flag is set. It is parceled as start, end and a cancelled byte so it can travel in a
 * PresenceEvent's instance list.
 */
package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

public class RecurrenceInstance implements Parcelable {

    private String start = null;
    private String end = null;
    private boolean cancelled = false;

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(start);
        out.writeString(end);
        // The flag is written as one byte, 1 for true; reading treats any non-zero byte as true.
        out.writeByte((byte) (cancelled ? 1 : 0));
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setLabel(String label) {

    }

    /**
     * Reads the same values in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        start = in.readString();
        end = in.readString();
        cancelled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RecurrenceInstance> CREATOR = new Parcelable.Creator<RecurrenceInstance>() {
        @Override
        public RecurrenceInstance createFromParcel(Parcel in) {
            return new RecurrenceInstance(in);
        }

        @Override
        public RecurrenceInstance[] newArray(int size) {
            return new RecurrenceInstance[size];
        }
    };

    /**
     * Used by CREATOR when a parceled instance, such as one in a PresenceEvent's instance list, is
     * read back.
     */
    public RecurrenceInstance(Parcel in){
        readFromParcel(in);
    }

    public RecurrenceInstance() {

    }
}
