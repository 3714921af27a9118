/*
 * Holds one presence calendar event as plain fields and moves it between Android components as a
 * Parcelable. writeToParcel and readFromParcel must handle the fields in the same order and types,
 * since a Parcel carries no field names. The recurrence rule and the instance list travel as
 * nested Parcelables. Only the access right's name is parceled; the enum value is rebuilt from it
 * on reading.
 */
package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrizo.mobile.android.ContactsManager;

import java.util.ArrayList;

public class PresenceEvent implements Parcelable {

	private String eventId = null;
	private String location = null;
	private String name = null;
	private String title = null;
	private String description = null;
	private String startDate = null;
	private String endDate = null;
	private String source = null;
	private Recurrence recurrence = null;
	/**
	 * Stays -1 until setSequence is called or a parcel is read.
	 */
	private int sequence = -1;
	boolean busy = false;
	boolean cancelled = false;
	private String url = null;
	/**
	 * When this list is set, PresenceCalendar expands its instances; when it is null, it uses
	 * startDate and endDate instead.
	 */
	private ArrayList<RecurrenceInstance> instances;
	private String accessRightName = null;
	/**
	 * Kept in step with accessRightName by setAccessRight and readFromParcel, which both derive it
	 * with ContactsManager.PresenceAccesRight.fromString.
	 */
	private ContactsManager.PresenceAccesRight accessRight = ContactsManager.PresenceAccesRight.NONE;

	public void setRecurrence(Recurrence recurrence) {
		this.recurrence = recurrence;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getLocation() {
		return location;
	}

	public String getTitle() {
		return title;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getUrl() {
		return url;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isBusy() {
		return busy;
	}

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * This order is the contract readFromParcel reads back: ten strings, the sequence, a byte each
   * for busy and cancelled, the recurrence, then the instance list.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(eventId);
    out.writeString(location);
    out.writeString(name);
    out.writeString(title);
    out.writeString(description);
    out.writeString(startDate);
    out.writeString(endDate);
    out.writeString(source);
    out.writeString(url);
    out.writeString(accessRightName);
    out.writeInt(sequence);
    // Booleans go out as one byte, 1 for true and 0 for false; reading treats any non-zero byte as
    // true.
    out.writeByte((byte) (busy ? 1 : 0));
    out.writeByte((byte) (cancelled ? 1 : 0));
    out.writeParcelable(recurrence, flags);
    out.writeList(instances);
  }

  public static final Parcelable.Creator<PresenceEvent> CREATOR = new Parcelable.Creator<PresenceEvent>() {
    @Override
    public PresenceEvent createFromParcel(Parcel in) {
      return new PresenceEvent(in);
    }

    @Override
    public PresenceEvent[] newArray(int size) {
      return new PresenceEvent[size];
    }
  };

  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  /**
   * Stores both the raw name, which is what gets parceled, and the enum parsed from it.
   */
  public void setAccessRight(String accessRight) {
    this.accessRightName = accessRight;
    this.accessRight = ContactsManager.PresenceAccesRight.fromString(accessRight);
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getSequence() {
    return sequence;
  }

  public Recurrence getRecurrence() {
    return recurrence;
  }

  public ArrayList<RecurrenceInstance> getInstances() {
    return instances;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getDescription() {
    return description;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getEventId() {
    return eventId;
  }

  public void setBusy(boolean busy) {
    this.busy = busy;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }

  public void setInstances(ArrayList<RecurrenceInstance> instances) {
    this.instances = instances;
  }

  public void readFromParcel(Parcel in) {
    eventId = in.readString();
    location = in.readString();
    name = in.readString();
    title = in.readString();
    description = in.readString();
    startDate = in.readString();
    endDate = in.readString();
    source = in.readString();
    url = in.readString();
    // The name is read into accessRightName and that same value is parsed, leaving both fields as
    // setAccessRight would.
    this.accessRight = ContactsManager.PresenceAccesRight.fromString(accessRightName = in.readString());
    sequence = in.readInt();
    busy = in.readByte() != 0;
    cancelled = in.readByte() != 0;
    // A recurrence written as null reads back as null.
    recurrence = in.readParcelable(PresenceEvent.class.getClassLoader());
    // A list written as null reads back as null, so a single event stays one.
    instances = in.readArrayList(RecurrenceInstance.class.getClassLoader());
  }


  /**
   * Used by CREATOR to rebuild an event written by writeToParcel.
   */
  public PresenceEvent(Parcel in){
    readFromParcel(in);
  }


  public PresenceEvent() {

  }

}
