/*
 * Holds one calendar event, possibly recurring, in a form that Gson reads and writes as JSON and
 * Android passes between components as a Parcel. Recurrence fields are stored as raw strings and
 * turned into RecurringType, RecurrenceEndType and Occurrence values by the getters, while the
 * numeric getters turn null into 0. equals and hashCode use the recurrence range type to decide
 * whether endDate or numberOfOccurrences takes part. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Event implements Parcelable {
    @SerializedName("endDate")
    @Expose
    private String endDate;
    @SerializedName("id")
    @Expose
    private Integer eventId;
    @SerializedName("dateTimeStart")
    @Expose
    private String dateTimeStart;
    @SerializedName("dateTimeEnd")
    @Expose
    private String dateTimeEnd;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("organizer")
    @Expose
    private EventParticipant organizer;
    /**
     * Starts as an empty list so the Parcel constructor can read participants into it;
     * setParticipants replaces it with whatever list is given.
     */
    @SerializedName("participants")
    @Expose
    private List<EventParticipant> participants = new ArrayList<>();
    @SerializedName("minutesBeforeMeetingReminder")
    @Expose
    private Integer minutesBeforeMeetingReminder;
    @SerializedName("minutesBeforeMeetingSMS")
    @Expose
    private Integer minutesBeforeMeetingSMS;
    @SerializedName("pincode")
    @Expose
    private String pincode;
    @SerializedName("timeZone")
    @Expose
    private String timeZone;
    @SerializedName("recurringType")
    @Expose
    private String recurringType;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("dialInNumbers")
    private String dialInNumbers;
    @SerializedName("belrazoBinderId")
    @Expose
    private String belrazoBinderId;
    @SerializedName("belrazoMeetId")
    @Expose
    private String belrazoMeetId;
    @SerializedName("webmeetAllowed")
    @Expose
    private Boolean webmeetAllowed;
    @SerializedName("interval")
    @Expose
    private Integer interval;
    @SerializedName("recurrenceRangeType")
    @Expose
    private String recurrenceRangeType;
    /**
     * Null until set or read; the Parcel constructor leaves it null when the parceled list is
     * empty, and getDaysOfWeek hides null behind an empty list.
     */
    @SerializedName("daysOfWeek")
    @Expose
    private List<String> daysOfWeek = null;
    @SerializedName("dayOfMonth")
    @Expose
    private Integer dayOfMonth;
    @SerializedName("monthOfYear")
    @Expose
    private Integer monthOfYear;
    @SerializedName("weekPosition")
    @Expose
    private String weekPosition;
    @SerializedName("numberOfOccurrences")
    @Expose
    private Integer numberOfOccurrences;
    /**
     * Like participants, created here so the Parcel constructor can append the read exceptions.
     */
    @SerializedName("exceptions")
    @Expose
    private List<EventException> exceptions = new ArrayList<>();
    @SerializedName("rRule")
    private String rRule;

    /**
     * Reads values in the same sequence writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later value into the wrong field and
     * can make the casts throw ClassCastException.
     */
    protected Event(Parcel in) {
        this.endDate = (String) in.readValue(String.class.getClassLoader());
        this.eventId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.dateTimeStart = (String) in.readValue(String.class.getClassLoader());
        this.dateTimeEnd = (String) in.readValue(String.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
        this.organizer = (EventParticipant) in.readValue(EventParticipant.class.getClassLoader());
        // readList appends into the list set by the field initializer, which runs before this
        // constructor body.
        in.readList(this.participants, EventParticipant.class.getClassLoader());
        this.minutesBeforeMeetingReminder = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minutesBeforeMeetingSMS = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pincode = (String) in.readValue(String.class.getClassLoader());
        this.timeZone = (String) in.readValue(String.class.getClassLoader());
        this.recurringType = (String) in.readValue(String.class.getClassLoader());
        this.note = (String) in.readValue(String.class.getClassLoader());
        this.dialInNumbers = (String) in.readValue(String.class.getClassLoader());
        this.belrazoBinderId = (String) in.readValue(String.class.getClassLoader());
        this.belrazoMeetId = (String) in.readValue(String.class.getClassLoader());
        this.webmeetAllowed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.interval = (Integer) in.readValue(Integer.class.getClassLoader());
        this.recurrenceRangeType = (String) in.readValue(String.class.getClassLoader());
        // Days are read into a temporary list so that an empty result, including one written from
        // a null list, leaves the field null rather than holding an empty list.
        List<String> tempDaysList = new ArrayList<String>();
        in.readList(tempDaysList, String.class.getClassLoader());
        if (!tempDaysList.isEmpty()) {
            this.daysOfWeek = tempDaysList;
        }
        this.dayOfMonth = (Integer) in.readValue(Integer.class.getClassLoader());
        this.monthOfYear = (Integer) in.readValue(Integer.class.getClassLoader());
        this.weekPosition = (String) in.readValue(String.class.getClassLoader());
        this.numberOfOccurrences = (Integer) in.readValue(Integer.class.getClassLoader());
        in.readList(this.exceptions, EventException.class.getClassLoader());
        this.rRule = (String) in.readValue(String.class.getClassLoader());
    }

    public String getRRule() {
        return this.rRule;
    }

    /**
     * Used by Gson and by callers that fill the event through setters; the list fields start from
     * their initializers.
     */
    public Event() {

    }

    public String toJson() {
        return this.toJson(false);
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setDateTimeEnd(String dateTimeEnd) {
        this.dateTimeEnd = dateTimeEnd;
    }

    public void setMinutesBeforeMeetingReminder(Integer minutesBeforeMeetingReminder) {
        this.minutesBeforeMeetingReminder = minutesBeforeMeetingReminder;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getDateTimeEnd() {
        return this.dateTimeEnd;
    }

    /**
     * Two events are equal when their raw recurrenceRangeType strings match and, for that range
     * type, the field that ends the series matches: numberOfOccurrences for NUMBERED, endDate for
     * END_DATE, neither for NONE. For example, two NONE events that differ only in endDate are
     * equal. weekPosition is compared after parsing through getWeekPosition.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Event.class != o.getClass()) return false;
        Event event = (Event) o;
        boolean valid = (Objects.equals(recurrenceRangeType, event.recurrenceRangeType));
        if (valid) {
            // The type is parsed from the other event's string; since both strings already
            // matched, either event gives the same answer, and missing or unknown strings parse as
            // NONE.
            if (event.getRecurrenceRangeType() == RecurrenceEndType.NUMBERED) {
                valid = Objects.equals(numberOfOccurrences, event.numberOfOccurrences);
            } else if (event.getRecurrenceRangeType() == RecurrenceEndType.END_DATE) {
                valid = Objects.equals(endDate, event.endDate);
            } else if (event.getRecurrenceRangeType() == RecurrenceEndType.NONE) {
                valid = true;
            } else {
                valid = false;
            }
        }
        // rRule is not compared here, so hashCode leaves it out as well and hashes the
        // end-of-range fields only for the range type that compares them.
        valid = valid && Objects.equals(eventId, event.eventId) &&
                Objects.equals(dateTimeStart, event.dateTimeStart) &&
                Objects.equals(dateTimeEnd, event.dateTimeEnd) &&
                Objects.equals(name, event.name) &&
                Objects.equals(organizer, event.organizer) &&
                Objects.equals(participants, event.participants) &&
                Objects.equals(minutesBeforeMeetingReminder, event.minutesBeforeMeetingReminder) &&
                Objects.equals(minutesBeforeMeetingSMS, event.minutesBeforeMeetingSMS) &&
                Objects.equals(pincode, event.pincode) &&
                Objects.equals(timeZone, event.timeZone) &&
                Objects.equals(recurringType, event.recurringType) &&
                Objects.equals(note, event.note) &&
                Objects.equals(dialInNumbers, event.dialInNumbers) &&
                Objects.equals(belrazoBinderId, event.belrazoBinderId) &&
                Objects.equals(belrazoMeetId, event.belrazoMeetId) &&
                Objects.equals(webmeetAllowed, event.webmeetAllowed) &&
                Objects.equals(interval, event.interval) &&
                Objects.equals(daysOfWeek, event.daysOfWeek) &&
                Objects.equals(dayOfMonth, event.dayOfMonth) &&
                Objects.equals(monthOfYear, event.monthOfYear) &&
                Objects.equals(getWeekPosition(), event.getWeekPosition()) &&
                Objects.equals(exceptions, event.exceptions);
        return valid;
    }

    public void setDateTimeStart(String dateTimeStart) {
        this.dateTimeStart = dateTimeStart;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Integer getId() {
        return this.eventId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Null reads as 0, as in the other Integer getters below; a field left null and one set to 0
     * look alike through the getter but still differ in equals.
     */
    public Integer getMinutesBeforeMeetingReminder() {
        return minutesBeforeMeetingReminder != null ? minutesBeforeMeetingReminder : 0;
    }

    @Override
    public int hashCode() {
        RecurrenceEndType rangeType = getRecurrenceRangeType();
        // Passing null in place of endDate or numberOfOccurrences when the range type does not
        // compare them keeps the hashes of equal events equal; for example, two NUMBERED events
        // with different endDate values still hash alike.
        return Objects.hash(rangeType == RecurrenceEndType.END_DATE ? endDate : null, eventId,
                dateTimeStart, dateTimeEnd, name, organizer,
                participants, minutesBeforeMeetingReminder, minutesBeforeMeetingSMS, pincode,
                timeZone, recurringType, note, dialInNumbers, belrazoBinderId, belrazoMeetId,
                webmeetAllowed, interval, recurrenceRangeType, daysOfWeek, dayOfMonth, monthOfYear,
                getWeekPosition(),
                rangeType == RecurrenceEndType.NUMBERED ? numberOfOccurrences : null, exceptions);
    }

    public Integer getMinutesBeforeMeetingSMS() {
        return minutesBeforeMeetingSMS != null ? minutesBeforeMeetingSMS : 0;
    }

    public Integer getMonthOfYear() {
        return monthOfYear != null ? monthOfYear : 0;
    }

    public String getBelrazoBinderId() {
        return this.belrazoBinderId;
    }

    public String getBelrazoMeetId() {
        return this.belrazoMeetId;
    }

    public String getNote() {
        return this.note;
    }

    public Integer getNumberOfOccurrences() {
        return numberOfOccurrences != null ? numberOfOccurrences : 0;
    }

    public EventParticipant getOrganizer() {
        return this.organizer;
    }

    public String getPincode() {
        return this.pincode;
    }

    @Override
    public String toString() {
        return "Event{" +
                "endDate='" + endDate + '\'' +
                ", id=" + eventId +
                ", startDateTime='" + dateTimeStart + '\'' +
                ", endDateTime='" + dateTimeEnd + '\'' +
                ", name='" + name + '\'' +
                ", organizer=" + organizer +
                ", eventParticipants=" + participants +
                ", minutesBeforeMeetingReminder=" + minutesBeforeMeetingReminder +
                ", minutesBeforeMeetingSMS=" + minutesBeforeMeetingSMS +
                ", pincode='" + pincode + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", recurringType='" + recurringType + '\'' +
                ", note='" + note + '\'' +
                ", dialInNumbers='" + dialInNumbers + '\'' +
                ", belrazoBinderId='" + belrazoBinderId + '\'' +
                ", belrazoMeetId='" + belrazoMeetId + '\'' +
                ", webmeetAllowed=" + webmeetAllowed +
                ", interval=" + interval +
                ", recurrenceRangeType='" + recurrenceRangeType + '\'' +
                ", daysOfWeek=" + daysOfWeek +
                ", dayOfMonth=" + dayOfMonth +
                ", monthOfYear=" + monthOfYear +
                ", weekPosition='" + weekPosition + '\'' +
                ", numberOfOccurrences=" + numberOfOccurrences +
                ", eventExceptions=" + exceptions +
                ", rRule=" + rRule +
                '}';
    }

    /**
     * Parses on each call; a missing or unrecognised string gives NONE.
     */
    public RecurrenceEndType getRecurrenceRangeType() {
        return RecurrenceEndType.fromValue(recurrenceRangeType);
    }

    /**
     * Parses on each call, falling back to NONE like getRecurrenceRangeType.
     */
    public RecurringType getRecurringType() {
        return RecurringType.fromValue(recurringType);
    }

    public String getDateTimeStart() {
        return this.dateTimeStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field with writeValue or writeList in the fixed order the Parcel constructor
     * reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(endDate);
        dest.writeValue(eventId);
        dest.writeValue(dateTimeStart);
        dest.writeValue(dateTimeEnd);
        dest.writeValue(name);
        dest.writeValue(organizer);
        dest.writeList(participants);
        dest.writeValue(minutesBeforeMeetingReminder);
        dest.writeValue(minutesBeforeMeetingSMS);
        dest.writeValue(pincode);
        dest.writeValue(timeZone);
        dest.writeValue(recurringType);
        dest.writeValue(note);
        dest.writeValue(dialInNumbers);
        dest.writeValue(belrazoBinderId);
        dest.writeValue(belrazoMeetId);
        dest.writeValue(webmeetAllowed);
        dest.writeValue(interval);
        dest.writeValue(recurrenceRangeType);
        // A null daysOfWeek is written as a list with no items and is read back as null, as is an
        // empty list.
        dest.writeList(daysOfWeek);
        dest.writeValue(dayOfMonth);
        dest.writeValue(monthOfYear);
        dest.writeValue(weekPosition);
        dest.writeValue(numberOfOccurrences);
        dest.writeList(exceptions);
        dest.writeValue(rRule);
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Boolean getWebmeetAllowed() {
        // Null reads as false.
        return webmeetAllowed != null ? webmeetAllowed : false;
    }

    /**
     * Get week position as enum
     *
     * @return Occurrence
     */
    public Occurrence getWeekPosition() {
        // Parsing is left to Occurrence.parse on the raw string, which setWeekPosition stores as
        // the constant's text or null.
        return Occurrence.parse(weekPosition);
    }

    public static Event fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                return gson.fromJson(json, Event.class);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Stores the constant's label; the argument must not be null, since toString is called on it.
     */
    public void setRecurringType(RecurringType recurringType) {
        this.recurringType = recurringType.toString();
    }

    public void setParticipants(List<EventParticipant> participants) {
        this.participants = participants;
    }

    public String getDialInNumbers() {
        return dialInNumbers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<EventParticipant> getParticipants() {
        return this.participants;
    }

    public Integer getInterval() {
        return interval != null ? interval : 0;
    }

    public void setRRule(String rRule) {
        this.rRule = rRule;
    }

    /**
     * Stores the label the same way as setRecurringType, so a null argument throws.
     */
    public void setRecurrenceRangeType(RecurrenceEndType recurrenceRangeType) {
        this.recurrenceRangeType = recurrenceRangeType.toString();
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public void setBelrazoBinderId(String belrazoBinderId) {
        this.belrazoBinderId = belrazoBinderId;
    }

    public void setMinutesBeforeMeetingSMS(Integer minutesBeforeMeetingSMS) {
        this.minutesBeforeMeetingSMS = minutesBeforeMeetingSMS;
    }

    public void setMonthOfYear(Integer monthOfYear) {
        this.monthOfYear = monthOfYear;
    }

    public void setNumberOfOccurrences(Integer numberOfOccurrences) {
        this.numberOfOccurrences = numberOfOccurrences;
    }

    public void setDaysOfWeek(List<String> daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    /**
     * When the field is null this returns a fresh empty list, so adding to it does not change the
     * event; otherwise the stored list itself is returned.
     */
    public List<String> getDaysOfWeek() {
        return this.daysOfWeek == null ? new ArrayList<>() : this.daysOfWeek;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth != null ? dayOfMonth : 0;
    }

    public void setDayOfMonth(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setWeekPosition(Occurrence orderNumber) {
        // NONE is stored as null rather than as text, so an event set to NONE serialises with no
        // weekPosition key.
        this.weekPosition = (orderNumber != Occurrence.NONE) ? orderNumber.toString() : null;
    }

    public String toJson(boolean nullable) {
        Gson gson;
        if (nullable) {
            gson = new Gson();
        } else {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            gson = builder.create();
        }
        return gson.toJson(this);
    }

    /**
     * Lets Android rebuild an Event through the protected Parcel constructor and size arrays when
     * parceling several events.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {

        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
