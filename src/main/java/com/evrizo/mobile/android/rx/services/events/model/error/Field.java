/*
 * Describes one field entry of an error reply, with field name, code, description and name bound
 * to JSON keys of the same names and copied through a Parcel.
 */
package com.evrizo.mobile.android.rx.services.events.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Field implements Parcelable {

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

	public static final Parcelable.Creator<Field> CREATOR = new Creator<Field>() {

		public Field createFromParcel(Parcel source) {
			return new Field(source);
		}

		public Field[] newArray(int size) {
			return new Field[size];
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

	protected Field(Parcel in) {
		// Each string goes through readValue, which accepts null, and the four reads follow
		// writeToParcel's order: fieldName, code, description, name. Reordering either side would
		// put values into the wrong fields.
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

	public Field() {
	}
}
