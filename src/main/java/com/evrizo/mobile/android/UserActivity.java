/*
 * A user's id, name, active flag and optional label, passed between components as a Parcelable.
 * Each string is written as a 0/1 presence int followed by the value when present, and the active
 * flag as a 0/1 int. The private Parcel constructor reads the same three fields in that order.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserActivity implements Parcelable {
	
	private String userId = null;
	private String userName = null;
	/**
	 * Not written to the parcel, so a copy read back has a null label and hasLabel is false.
	 */
	private String label = null;
	private boolean active;
	
	public UserActivity() {
		
	}
	
	public UserActivity(String id, String name, boolean active) {
		userId = id;
		userName = name;
		this.active = active;
	}
	
	public boolean isActive() { return this.active;}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId == null ? 0 : 1);
		if (userId != null) { dest.writeString(userId); }
		dest.writeInt(userName == null ? 0 : 1);
		if (userName != null) { dest.writeString(userName); }
		dest.writeInt(active ? 1 : 0);
	}
	
	private UserActivity(Parcel in) {
		if (in.readInt() == 1) {userId = in.readString(); } else { userId = null; }
		if (in.readInt() == 1) {userName = in.readString(); } else { userName = null; }
		// Only an int of exactly 1 reads back as active.
		active = (in.readInt() == 1) ? true : false;
	}
	
	public static final Parcelable.Creator<UserActivity> CREATOR = new Parcelable.Creator<UserActivity>()
    {
        @Override
        public UserActivity createFromParcel(Parcel p) {
            return new UserActivity(p);
        }

		@Override
		public UserActivity[] newArray(int size) {
			return new UserActivity[size];
		}

    };

	public void setUserId(String id) { this.userId = id; }

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * Null and empty labels both count as absent.
	 */
	public boolean hasLabel() {
		return !TextUtils.isEmpty(this.label);
	}

	public String getId() {
		return this.userId;
	}

	public String getName() {
		return this.userName;
	}

}
