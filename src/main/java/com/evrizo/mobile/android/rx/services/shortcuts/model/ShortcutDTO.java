/*
 * Carries a shortcut's settings (name, activity, availability, duration and call diversion) as
 * Gson-mapped fields, with typed getters and setters that convert between enums and the stored
 * strings and booleans. Availability is kept as one boolean, the duration type as a string, and
 * the diversion mode as a flag combined with the phone number. Instances serialize to JSON through
 * toJson and travel between Android components as a Parcelable.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class ShortcutDTO implements Parcelable {

	@Expose
	@SerializedName("id")
	String id;
	@Expose
	@SerializedName("name")
	String name;
	@Expose
	@SerializedName("activityId")
	String activityId;
	@Expose
	@SerializedName("available")
	boolean available;
	@Expose
	@SerializedName("durationType")
	String durationType;
	@Expose
	@SerializedName("durationMinutes")
	long durationMinutes;
	@Expose
	@SerializedName("order")
	int order;
	@Expose
	@SerializedName("imageId")
	String imageId;
	@Expose
	@SerializedName("diversionPhoneNumber")
	String diversionPhoneNumber;
	@Expose
	@SerializedName("applyDiversionNumber")
	boolean applyDiversionNumber;

	/**
	 * Every new instance, including those Gson builds through this constructor, gets a random UUID
	 * as its id; JSON that carries an id then overwrites it.
	 */
	public ShortcutDTO() {
		setId(UUID.randomUUID().toString());
	}

	public String getActivityId() {
		return this.activityId;
	}

	public Availability getAvailability() {
		if (available) {
			return Availability.Available;
		}
		return Availability.DoNotDisturb;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDurationMinutes() {
		return durationMinutes;
	}

	public String getImageId() {
		return imageId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isApplyDiversionNumber() {
		return applyDiversionNumber;
	}

	public String toJson() {
		return toJson(false);
	}

	public String toJson(boolean pretty) {
		Gson gson;
		if (pretty) {
			gson = new Gson();
		} else {
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			gson = builder.create();
		}

		return gson.toJson(this);
	}

	@Override
	public String toString() {
		return "ShortcutImpl{" +
				"id='" + this.id + '\''
				+ ", name='" + this.name + '\''
				+ ", activityId=" + this.activityId
				+ ", duration=" + this.durationType
				+ ", order='" + this.order + '\''
				+ ", imageId='" + this.imageId + '\''
				+ ", durationMinutes='" + this.durationMinutes + '\''
				+ ", availability=" + this.available
				+ ", activityDiversionMode=" + ""
				+ ", diversionNumber=" + this.diversionPhoneNumber
				+ '}';
	}

	/**
	 * Reads in exactly the writeToParcel order; each boolean travels as one byte, and any nonzero
	 * value is read as true.
	 */
	protected ShortcutDTO(Parcel in) {
		id = in.readString();
		name = in.readString();
		activityId = in.readString();
		available = in.readByte() != 0;
		durationType = in.readString();
		durationMinutes = in.readLong();
		order = in.readInt();
		imageId = in.readString();
		diversionPhoneNumber = in.readString();
		applyDiversionNumber = in.readByte() != 0;
	}

	public static final Parcelable.Creator<ShortcutDTO> CREATOR = new Parcelable.Creator<ShortcutDTO>() {
		public ShortcutDTO createFromParcel(Parcel in) {
			return new ShortcutDTO(in);
		}

		public ShortcutDTO[] newArray(int size) {
			return new ShortcutDTO[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(activityId);
		dest.writeByte((byte) (available ? 1 : 0));
		dest.writeString(durationType);
		dest.writeLong(durationMinutes);
		dest.writeInt(order);
		dest.writeString(imageId);
		dest.writeString(diversionPhoneNumber);
		dest.writeByte((byte) (applyDiversionNumber ? 1 : 0));
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public DiversionMode getDiversionMode() {
		// With the flag true, a null or "" number gives ClearDiversion and a non-empty number
		// gives SetDiversion; with the flag false, the result is DoNotChangeDiversion whatever the
		// number holds.
		if (this.isApplyDiversionNumber()) {
			if (TextUtils.isEmpty(this.diversionPhoneNumber)) {
				return DiversionMode.ClearDiversion;
			} else {
				return DiversionMode.SetDiversion;
			}
		} else {
			return DiversionMode.DoNotChangeDiversion;
		}
	}

	public String getDiversionPhoneNumber() {
		return this.diversionPhoneNumber;
	}

	public DurationType getDurationType() {

		// Unrecognised or null strings, such as a missing JSON value, fall back to NoEndTime, the
		// same result as "NO_END_TIME".
		if ("MINUTES".equals(this.durationType)) {
			return DurationType.Minutes;
		} else if ("UNTIL_NEXT_WORKING_DAY".equals(this.durationType)) {
			return DurationType.UntilNextWorkingDay;
		} else if ("NO_END_TIME".equals(this.durationType)) {
			return DurationType.NoEndTime;
		}

		return DurationType.NoEndTime;
	}

	public void setAvailability(Availability availability) {
		// Any value other than Available, including null, stores false, which getAvailability
		// reports as DoNotDisturb.
		if ((availability == Availability.Available)) {
			this.available = true;
		} else {
			this.available = false;
		}
	}

	public void setDurationMinutes(long durationMinutes) {
		this.durationMinutes = durationMinutes;
	}

	public void setDiversionPhoneNumber(String diversionPhoneNumber) {
		this.diversionPhoneNumber = diversionPhoneNumber;
	}

	public void setDurationType(DurationType durationType) {
		// Stores the constant's toString text, which getDurationType compares against the three
		// uppercase strings; a null argument throws NullPointerException.
		this.durationType = durationType.toString();
	}

	public void setDiversionMode(DiversionMode diversionMode) {

		// Only the flag changes and the phone number is left as it is, so SetDiversion with an
		// empty number reads back as ClearDiversion; a null argument makes the switch throw
		// NullPointerException.
		switch (diversionMode) {
		case SetDiversion:
		case ClearDiversion:
			this.applyDiversionNumber = true;
			break;
		case DoNotChangeDiversion:
			this.applyDiversionNumber = false;
			break;
		}
	}

}
