/*
 * Holds an error reply made of field errors, warnings and a generated id, read from JSON through
 * Gson annotations and passed between Android components as a Parcelable whose read and write
 * steps must stay in the same order.
 */
package com.evrizo.mobile.android.rx.services.events.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class EventError implements Parcelable {

	@Expose
	@SerializedName("field")
	private List<Field> fields = null;
	@Expose
	@SerializedName("warning")
	private List<Warning> warnings = null;
	@Expose
	@SerializedName("generated-id")
	private String generatedId;

	public static final Parcelable.Creator<EventError> CREATOR = new Creator<EventError>() {

		public EventError createFromParcel(Parcel source) {
			return new EventError(source);
		}

		public EventError[] newArray(int size) {
			return new EventError[size];
		}

	};

	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this);
		builder.append("field", fields);
		builder.append("warning", warnings);
		builder.append("generatedId", generatedId);
		return builder.toString();
	}

	public int describeContents() {
		return 0;
	}

	protected EventError(Parcel in) {
		this.fields = new ArrayList<Field>();
		// Reads back in the order writeToParcel writes: field list, warning list, then id. The
		// lists are created first because readList fills an existing list, and each element is
		// rebuilt with the class loader of Field or Warning.
		in.readList(this.fields, Field.class.getClassLoader());
		this.warnings = new ArrayList<Warning>();
		in.readList(this.warnings, Warning.class.getClassLoader());
		this.generatedId = (String) in.readValue(String.class.getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(this.fields);
		dest.writeList(this.warnings);
		dest.writeValue(this.generatedId);
	}

	public EventError() {
	}

}
