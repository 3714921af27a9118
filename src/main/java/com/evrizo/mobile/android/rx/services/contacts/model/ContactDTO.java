package com.evrizo.mobile.android.rx.services.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A contact as the server's contact JSON gives it: {"id","firstName","lastName","displayName",
 * "company","phoneNumber"}.
 */
public class ContactDTO implements Parcelable
{
    @com.google.gson.annotations.SerializedName("id")
    private String id;

    @com.google.gson.annotations.SerializedName("firstName")
    private String firstName;

    @com.google.gson.annotations.SerializedName("lastName")
    private String lastName;

    @com.google.gson.annotations.SerializedName("displayName")
    private String displayName;

    @com.google.gson.annotations.SerializedName("company")
    private String organization;

    @com.google.gson.annotations.SerializedName("phoneNumber")
    private String phoneNumber;

    public ContactDTO() {
    }

    protected ContactDTO(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        displayName = in.readString();
        organization = in.readString();
        phoneNumber = in.readString();
    }

    public static final Creator<ContactDTO> CREATOR = new Creator<ContactDTO>() {
        @Override
        public ContactDTO createFromParcel(Parcel in) {
            return new ContactDTO(in);
        }

        @Override
        public ContactDTO[] newArray(int size) {
            return new ContactDTO[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOrganization() {
        return organization;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The contact as JSON text, in the server's form.
     */
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(displayName);
        parcel.writeString(organization);
        parcel.writeString(phoneNumber);
    }
}
