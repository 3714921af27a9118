/*
 * A directory entry with an id, title, value, optional description and subtitle, and a hidden
 * flag, which can pass through a Parcel. Each string is written as a 0/1 presence int, followed by
 * the string only when present, so nulls round-trip as null. The hidden flag comes last as a 0/1
 * int. The private Parcel constructor reads in the same order writeToParcel writes.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectoryField implements Parcelable {
	
	public static final Parcelable.Creator<DirectoryField> CREATOR = new Parcelable.Creator<DirectoryField>()
    {
        @Override
        public DirectoryField createFromParcel(Parcel in)
        {
            return new DirectoryField(in);
        }

		@Override
		public DirectoryField[] newArray(int size)
		{
			return new DirectoryField[size];
		}

    };
    
	private String entryId = null;
	private String title = null;
	private String value = null;
	private String description = null;
	private String subtitle = null;
	private boolean hidden = false;
	
	/**
	 * Reads entryId, title, value, description, subtitle, then hidden. For example, a field with
	 * only the title "Name" is written as 0, 1, "Name", 0, 0, 0, 0 and comes back with every other
	 * string null and hidden false.
	 */
	private DirectoryField(Parcel in) {
		if (in.readInt() == 1) {entryId = in.readString(); } else { entryId = null; }
		if (in.readInt() == 1) { title = in.readString(); } else { title = null; } 
		if (in.readInt() == 1) { value = in.readString(); } else { value = null; }
		if (in.readInt() == 1) { description = in.readString(); } else { description = null; }
		if (in.readInt() == 1) { subtitle = in.readString(); } else { subtitle = null; }
		if (in.readInt() == 1) {hidden = true; } else {hidden = false; }
	}
	
	/**
	 * Leaves value, description and subtitle null and hidden false.
	 */
	public DirectoryField(String id, String title) {
		entryId = id;
		this.title = title;
	}

	public DirectoryField() {
		
	}

	public String getValue() {
	  return value;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		return this.description;
	}

	public boolean isHidden() {
		return this.hidden;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * True for any non-null description, including an empty string.
	 */
	public boolean hasDescription() {
		return description != null;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each presence int decides whether a string follows, so the reader must consume exactly
		// one string per 1.
		dest.writeInt(entryId == null ? 0 : 1);
		if (entryId != null) { dest.writeString(entryId); }
		dest.writeInt(title == null ? 0 : 1);
		if (title != null) { dest.writeString(title); }
		dest.writeInt(value == null ? 0 : 1);
		if (value != null) { dest.writeString(value); }
		dest.writeInt(description == null ? 0 : 1);
		if (description != null) { dest.writeString(description); }
		dest.writeInt(subtitle == null ? 0 : 1);
		if (subtitle != null) { dest.writeString(subtitle); }
		dest.writeInt(hidden ? 1 : 0);
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getId() {
		return entryId;
	}
	
	

}
