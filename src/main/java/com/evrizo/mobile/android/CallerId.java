/*
 * Holds one caller identity (number, display name, category, hidden flag and rank) and carries it
 * across a Parcel. writeToParcel and the Parcel constructor share one field order: rank, number,
 * name, hidden as a 0/1 int, then the category's enum name. isSameAs compares identities by value,
 * since equals is not overridden.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class CallerId implements Parcelable {

    /**
     * Declared with the raw Creator type. createFromParcel hands the Parcel to the constructor
     * that reads fields back in write order.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<CallerId>() {
        @Override
        public CallerId createFromParcel(Parcel source) {
            return new CallerId(source);
        }

        @Override
        public CallerId[] newArray(int size) {
            return new CallerId[size];
        }
    };

    private CallerIdManager.CallerIdType category;
    private String number;
    private boolean hidden;
    private String displayName;
    /**
     * Starts at 0 from the no-arg constructor. It travels through the parcel and counts in
     * isSameAs.
     */
    private int rank;

    public CallerId() {
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public String getNumber() {
        return number;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getName() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. Any change must be mirrored in CallerId(Parcel), or
        // later fields are read into the wrong slots.
        dest.writeInt(getRank());
        dest.writeString(getNumber());
        dest.writeString(getName());
        dest.writeInt(isHidden() ? 1 : 0);
        // A null category is written as a null string. The reader below expects the enum name as a string.
        dest.writeString(getCategory() != null ? getCategory().name() : null);
    }

    public CallerId(Parcel parcel) {
        setRank(parcel.readInt());
        setNumber(parcel.readString());
        setDisplayName(parcel.readString());
        // Only an int of exactly 1 reads back as hidden. Any other value gives false.
        setHidden((parcel.readInt() == 1));
        // An unmatched name leaves category null. A null string also leaves category null.
        String category = parcel.readString();
        if (category == null) {
            setCategory(null);
        } else if (category.equals(CallerIdManager.CallerIdType.ACD.toString())) {
            setCategory(CallerIdManager.CallerIdType.ACD);
        } else if (category.equals(CallerIdManager.CallerIdType.ACD_LIGHT.toString())) {
            setCategory(CallerIdManager.CallerIdType.ACD_LIGHT);
        } else if (category.equals(CallerIdManager.CallerIdType.ANONYMOUS.toString())) {
            setCategory(CallerIdManager.CallerIdType.ANONYMOUS);
        } else if (category.equals(CallerIdManager.CallerIdType.ATTENDANT.toString())) {
            setCategory(CallerIdManager.CallerIdType.ATTENDANT);
        } else if (category.equals(CallerIdManager.CallerIdType.SWITCHBOARD.toString())) {
            setCategory(CallerIdManager.CallerIdType.SWITCHBOARD);
        } else if (category.equals(CallerIdManager.CallerIdType.OFFICE_FIXED.toString())) {
            setCategory(CallerIdManager.CallerIdType.OFFICE_FIXED);
        } else if (category.equals(CallerIdManager.CallerIdType.OFFICE_MOBILE.toString())) {
            setCategory(CallerIdManager.CallerIdType.OFFICE_MOBILE);
        } else if (category.equals(CallerIdManager.CallerIdType.PRIVATE_FIXED.toString())) {
            setCategory(CallerIdManager.CallerIdType.PRIVATE_FIXED);
        } else if (category.equals(CallerIdManager.CallerIdType.PRIVATE_MOBILE.toString())) {
            setCategory(CallerIdManager.CallerIdType.PRIVATE_MOBILE);
        }
    }

    public CallerIdManager.CallerIdType getCategory() {
        return category;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCategory(CallerIdManager.CallerIdType category) {
        this.category = category;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Compares all five fields. Strings compare by value, and null matches only null, so two ids
     * with rank 2, null numbers and equal names, categories and hidden flags give true. Enum
     * categories compare by reference. A null argument throws NullPointerException.
     */
    public boolean isSameAs(CallerId id) {
        return getRank() == id.getRank() &&
                (getNumber() != null ? getNumber().equals(id.getNumber()) : id.getNumber() == null) &&
                (getName() != null ? getName().equals(id.getName()) : id.getName() == null) &&
                getCategory() == id.getCategory() &&
                isHidden() == id.isHidden();
    }
}
