package com.evrizo.mobile.android.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrizo.mobile.android.rx.services.events.model.RecurringType;

import java.util.Date;

/**
 * One row of the meetings list, made from an Event by EventViewMapper: either an event or, when
 * only a date label is set, the header that starts the events of one day. Passed to the details
 * screen as a Parcelable ("eventViewObj").
 */
public class EventView implements Parcelable {
    private Integer id;
    private String title;
    private Date startDate;
    private Date endDate;
    private String meetingId;
    private String dialInNumbers;
    private String chatId;
    private String meetId;
    private RecurringType recurringType = RecurringType.NONE;
    private String recurrence;
    private String organizer;
    private String note;
    private String section;
    private String dateLabel;

    public EventView() {
    }

    protected EventView(Parcel in) {
        // Same order as writeToParcel.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        long start = in.readLong();
        this.startDate = start != -1 ? new Date(start) : null;
        long end = in.readLong();
        this.endDate = end != -1 ? new Date(end) : null;
        this.meetingId = in.readString();
        this.dialInNumbers = in.readString();
        this.chatId = in.readString();
        this.meetId = in.readString();
        this.recurringType = RecurringType.fromValue(in.readString());
        this.recurrence = in.readString();
        this.organizer = in.readString();
        this.note = in.readString();
        this.section = in.readString();
        this.dateLabel = in.readString();
    }

    /**
     * The event's id; null for a date header.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The event's id as the events api takes it in paths; null for a date header.
     */
    public String getEventId() {
        return id != null ? String.valueOf(id) : null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * The pin code callers dial in with ("Meeting ID <pin>#").
     */
    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getDialInNumbers() {
        return dialInNumbers;
    }

    public void setDialInNumbers(String dialInNumbers) {
        this.dialInNumbers = dialInNumbers;
    }

    /**
     * The collaboration chat (binder) of the event.
     */
    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * The web meet of the event, once one is started.
     */
    public String getBelrazoMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public RecurringType getRecurringType() {
        return recurringType;
    }

    public void setRecurringType(RecurringType recurringType) {
        this.recurringType = recurringType;
    }

    /**
     * The recurrence as text, e.g. "Every 2 weeks on Monday"; empty for a single event.
     */
    public String getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(String recurrence) {
        this.recurrence = recurrence;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The list section (day) the event belongs to: its start day as yyyy-MM-dd in the device's
     * zone.
     */
    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * The day label of a header row; null for an event.
     */
    public String getDateLabel() {
        return dateLabel;
    }

    public void setDateLabel(String dateLabel) {
        this.dateLabel = dateLabel;
    }

    @Override
    public String toString() {
        return "EventView{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", startDate=" + startDate +
                ", dateLabel='" + dateLabel + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeLong(endDate != null ? endDate.getTime() : -1);
        dest.writeString(meetingId);
        dest.writeString(dialInNumbers);
        dest.writeString(chatId);
        dest.writeString(meetId);
        dest.writeString(recurringType != null ? recurringType.toString() : null);
        dest.writeString(recurrence);
        dest.writeString(organizer);
        dest.writeString(note);
        dest.writeString(section);
        dest.writeString(dateLabel);
    }

    public static final Parcelable.Creator<EventView> CREATOR = new Parcelable.Creator<EventView>() {
        @Override
        public EventView createFromParcel(Parcel source) {
            return new EventView(source);
        }

        @Override
        public EventView[] newArray(int size) {
            return new EventView[size];
        }
    };
}
