/*
 * Describes one warning entry of an error reply with the same four string fields as Field, bound
 * to JSON keys of the same names and carried across processes as a Parcelable.
 */
package com.evrizo.mobile.android.rx.services.events.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Warning implements Parcelable {

	@Expose
	@SerializedName("fieldName")
	private String fieldName;
	@Expose
	@SerializedName("code")
	private String code;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("name")
	private String name;

	/**
	 * Parcel uses this static CREATOR to rebuild Warning objects and arrays, for example when
	 * EventError reads back its warning list.
	 */
	public static final Parcelable.Creator<Warning> CREATOR = new Creator<Warning>() {

		public Warning createFromParcel(Parcel source) {
			return new Warning(source);
		}

		public Warning[] newArray(int size) {
			return new Warning[size];
		}

	};

	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this);
		builder.append("fieldName", fieldName);
		builder.append("code", code);
		builder.append("description", description);
		builder.append("name", name);
		return builder.toString();
	}

	public int describeContents() {
		return 0;
	}

	protected Warning(Parcel in) {
		// Reads the values back in the order writeToParcel wrote them; writeValue and readValue
		// tag each entry with its type, so null strings survive the round trip.
		this.fieldName = (String) in.readValue(String.class.getClassLoader());
		this.code = (String) in.readValue(String.class.getClassLoader());
		this.description = (String) in.readValue(String.class.getClassLoader());
		this.name = (String) in.readValue(String.class.getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.fieldName);
		dest.writeValue(this.code);
		dest.writeValue(this.description);
		dest.writeValue(this.name);
	}

	public Warning() {
	}

}
