/*
 * Describes a person attached to an event, read from and written to JSON by Gson and passed
 * between Android components as a Parcel. getDisplayName builds the text shown for the person from
 * the first non-empty of name, phone, email and id, optionally adding one contact detail in
 * parentheses. The showDetailsWithName flag only affects that display text: Gson skips it as
 * transient and equals and hashCode leave it out, but the Parcel round trip keeps it.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class EventParticipant implements Parcelable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("businessPhone")
    @Expose
    private String businessPhone;
    @SerializedName("mobilePhone")
    @Expose
    private String mobilePhone;
    /**
     * transient keeps it out of JSON, so it is false on any participant Gson creates.
     */
    private transient boolean showDetailsWithName;

    /**
     * Reads in the order writeToParcel writes; the flag travels as an int, with nonzero meaning
     * true.
     */
    protected EventParticipant(Parcel in) {
        this.id = (String) in.readValue(String.class.getClassLoader());
        this.firstName = (String) in.readValue(String.class.getClassLoader());
        this.lastName = (String) in.readValue(String.class.getClassLoader());
        this.email = (String) in.readValue(String.class.getClassLoader());
        this.businessPhone = (String) in.readValue(String.class.getClassLoader());
        this.mobilePhone = (String) in.readValue(String.class.getClassLoader());
        this.showDetailsWithName = in.readInt() != 0;
    }

    /**
     * Adds one detail with no space before the parenthesis, preferring email, then business phone,
     * then mobile phone; if all are empty the name comes back unchanged. For example, name A B
     * with empty email and business phone 123 gives A B(123).
     */
    private String appendContactDetail(String displayName) {
        if (!TextUtils.isEmpty(email)) {
            displayName += "(" + email + ")";
        } else if (!TextUtils.isEmpty(businessPhone)) {
            displayName += "(" + businessPhone + ")";
        } else if (!TextUtils.isEmpty(mobilePhone)) {
            displayName += "(" + mobilePhone + ")";
        }
        return displayName;
    }

    public String getBusinessPhone() {
        return businessPhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public EventParticipant() {

    }

    /**
     * Compares the six contact fields with null-safe equality; two participants that differ only
     * in showDetailsWithName are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EventParticipant.class != o.getClass()) return false;
        EventParticipant that = (EventParticipant) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(firstName, that.firstName) &&
                Objects.equals(lastName, that.lastName) &&
                Objects.equals(email, that.email) &&
                Objects.equals(businessPhone, that.businessPhone) &&
                Objects.equals(mobilePhone, that.mobilePhone);
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares.
        return Objects.hash(id, firstName, lastName, email, businessPhone, mobilePhone);
    }

    @Override
    public String toString() {
        return "EventParticipant{" +
                "id='" + id + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", businessPhone='" + businessPhone + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", showDetailsWithName='" + showDetailsWithName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        dest.writeValue(email);
        dest.writeValue(businessPhone);
        dest.writeValue(mobilePhone);
        // Writes the six strings with writeValue, then the flag as 1 or 0.
        dest.writeInt(this.showDetailsWithName ? 1 : 0);
    }

    public static final Parcelable.Creator<EventParticipant> CREATOR = new Parcelable.Creator<EventParticipant>() {

        @Override
        public EventParticipant createFromParcel(Parcel source) {
            return new EventParticipant(source);
        }

        @Override
        public EventParticipant[] newArray(int size) {
            return new EventParticipant[size];
        }
    };

    public void setBusinessPhone(String businessPhone) {
        this.businessPhone = businessPhone;
    }

    /**
     * Picks the first non-empty of: first name plus last name, last name alone, business phone,
     * mobile phone, email, then id. Only the two name branches append a contact detail when
     * showDetailsWithName is set, so a participant shown by phone or email never gets a
     * parenthesised suffix. For example, first name A, empty last name, a set email and the flag
     * on give A followed by the email in parentheses.
     */
    public String getDisplayName() {
        String displayName;
        if (!TextUtils.isEmpty(getFirstName())) {
            displayName = getFirstName();
            if (!TextUtils.isEmpty(getLastName())) {
                displayName += " " + getLastName();

            }
            if (isShowDetailsWithName()) {
                displayName = appendContactDetail(displayName);
            }
        } else if (!TextUtils.isEmpty(getLastName())) {
            displayName = getLastName();
            if (isShowDetailsWithName()) {
                displayName = appendContactDetail(displayName);
            }
        } else if (!TextUtils.isEmpty(getBusinessPhone())) {
            displayName = getBusinessPhone();
        } else if (!TextUtils.isEmpty(getMobilePhone())) {
            displayName = getMobilePhone();
        } else if (!TextUtils.isEmpty(getEmail())) {
            displayName = getEmail();
        } else {
            // The id is the last fallback; without one the name is null.
            displayName = id;
            // Every occurrence of the domain marker text is removed from the id, so an id made of
            // a name plus that marker shows only the name.
            if (displayName != null && displayName.contains("@_collaboration.org")) {
                displayName = id.replace("@_collaboration.org", "");
            }
        }
        return displayName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public boolean isShowDetailsWithName() {
        return showDetailsWithName;
    }

    /**
     * True when the id is null or empty and at least one name part is present; the argument itself
     * must not be null.
     */
    public static boolean isNameOnlyParticipant(EventParticipant eventParticipant){
        return TextUtils.isEmpty(eventParticipant.getId()) &&
                (!TextUtils.isEmpty(eventParticipant.getFirstName()) ||
                 !TextUtils.isEmpty(eventParticipant.getLastName()));
    }

    public void setShowDetailsWithName(boolean showDetailsWithName) {
        this.showDetailsWithName = showDetailsWithName;
    }

    /**
     * Copies the six contact fields through the setters; showDetailsWithName is not copied and
     * starts false.
     */
    public EventParticipant(EventParticipant eventParticipant) {
        this.setId(eventParticipant.getId());
        this.setFirstName(eventParticipant.getFirstName());
        this.setLastName(eventParticipant.getLastName());
        this.setEmail(eventParticipant.getEmail());
        this.setBusinessPhone(eventParticipant.getBusinessPhone());
        this.setMobilePhone(eventParticipant.getMobilePhone());
    }

    public EventParticipant(String id, String firstName, String lastName, String email, String businessPhone, String mobilePhone, boolean showDetailsWithName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.businessPhone = businessPhone;
        this.mobilePhone = mobilePhone;
        this.showDetailsWithName = showDetailsWithName;
    }
}
