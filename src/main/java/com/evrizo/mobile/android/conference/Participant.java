/*
 * Contact record for a conference participant that implements the SDK participant interface and
 * can be passed in Android Parcels. String fields default to empty, and each setter turns null or
 * empty input into "". getDisplayName picks the first non-empty of name, phones, email or id, and
 * adds a contact detail in parentheses when selected. equals and hashCode are built on id plus
 * that display name. toString gives a space-free form using a _SPACE_ marker, which the chip text
 * field treats as one token.
 */
package com.evrizo.mobile.android.conference;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Participant implements com.evrizo.engine.sdk.conference.Participant, Parcelable {

    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String businessPhone = "";
    private String mobilePhone = "";
    private String id = "";
    private String notes = "";
    private boolean selected = false;

    public Participant(){}

    /**
     * Reads in the order writeToParcel writes: a seven-string array, then selected as an int,
     * where any non-zero value means true. The array length must match the one written.
     */
    public Participant(Parcel in){
        String[] data = new String[7];

        in.readStringArray(data);

        firstName = data[0];
        lastName = data[1];
        email = data[2];
        businessPhone = data[3];
        mobilePhone = data[4];
        id = data[5];
        notes = data[6];
        selected = in.readInt() != 0;
    }

    /**
     * Copies the SDK participant's fields through the setters, so nulls become empty strings;
     * notes and selected keep their defaults.
     */
    public Participant(com.evrizo.engine.sdk.conference.Participant participant){
        setFirstName(participant.getFirstName());
        setLastName(participant.getLastName());
        setBusinessPhone(participant.getBusinessPhone());
        setEmail(participant.getEmail());
        setId(participant.getId());
        setMobilePhone(participant.getMobilePhone());
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Order of preference is business phone, then mobile phone, then email. Notes is returned only
     * when all three are empty.
     */
    public String getPreferredContact(){
        String contact = getNotes();
        if(!TextUtils.isEmpty(getBusinessPhone()))
            contact = getBusinessPhone();
        else if (!TextUtils.isEmpty(getMobilePhone()))
            contact = getMobilePhone();
        else if(!TextUtils.isEmpty(getEmail()))
            contact = getEmail();
        return contact;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses id and display name only. hashCode uses the same two values, so hash-based
        // collections treat equal participants as duplicates.
        return obj instanceof Participant &&
                id.equals(((Participant) obj).id) &&
                getDisplayName().equals(((Participant) obj).getDisplayName());
    }

    /**
     * Names, phones, email and selected all feed into getDisplayName, so changing any of them
     * changes the hash of a participant already held in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return 31 * id.hashCode() + getDisplayName().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getBusinessPhone() {
        return businessPhone;
    }

    @Override
    public String getDisplayName() {
        String displayName = id;
        if(!TextUtils.isEmpty(getFirstName())) {
            displayName = getFirstName();
            if (!TextUtils.isEmpty(getLastName()))
                displayName += " " + getLastName();
            if(isSelected())
                displayName = appendContactDetail(displayName);
        }
        else if (!TextUtils.isEmpty(getLastName())){
            displayName = getLastName();
            if(isSelected())
                displayName = appendContactDetail(displayName);
        }
        else if (!TextUtils.isEmpty(getBusinessPhone()))
            displayName = getBusinessPhone();
        else if (!TextUtils.isEmpty(getMobilePhone()))
            displayName = getMobilePhone();
        else if(!TextUtils.isEmpty(getEmail()))
            displayName = getEmail();
        else if(displayName.contains("@_collaboration.org"))
            displayName = id.replace("@_collaboration.org", "");
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getMobilePhone() {
        return mobilePhone;
    }

    @Override
    public void setBusinessPhone(String businessPhone) {
        if (TextUtils.isEmpty(businessPhone))
            this.businessPhone = "";
        else
            this.businessPhone = businessPhone;
    }

    @Override
    public void setEmail(String email) {
        if (TextUtils.isEmpty(email))
            this.email = "";
        else
            this.email = email;
    }

    @Override
    public void setFirstName(String firstName) {
        if (TextUtils.isEmpty(firstName))
            this.firstName = "";
        else
            this.firstName = firstName;
    }

    @Override
    public void setId(String id) {
        if (TextUtils.isEmpty(id))
            this.id = "";
        else
            this.id = id;
    }

    @Override
    public void setLastName(String lastName) {
        if (TextUtils.isEmpty(lastName))
            this.lastName = "";
        else
            this.lastName = lastName;
    }

    @Override
    public void setMobilePhone(String mobilePhone) {
        if (TextUtils.isEmpty(mobilePhone))
            this.mobilePhone = "";
        else
            this.mobilePhone = mobilePhone;
    }

    /**
     * Gives the first name and a space, then the trimmed last name, plus the contact detail when
     * selected, with every space replaced by _SPACE_. For example, "Ann" and "Lee" give
     * Ann_SPACE_Lee, and a first name alone leaves a trailing _SPACE_.
     */
    @Override
    public String toString() {
        String displayName = "";
        if(!TextUtils.isEmpty(firstName))
            displayName = firstName + " ";
        if(!TextUtils.isEmpty(lastName))
            displayName += lastName.trim();
        if(isSelected())
            displayName = appendContactDetail(displayName);
        return displayName.replace(" ", "_SPACE_");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // written as one array so that the Parcel constructor can read it back with readStringArray
        out.writeStringArray(new String[] {
                firstName, lastName, email, businessPhone, mobilePhone, id, notes
        });
        // Written after the array, matching the order the Parcel constructor reads.
        out.writeInt(selected ? 1 : 0);
    }

    /**
     * Creator that the Parcel framework uses to rebuild participants through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };

    public void setNotes(String notes) {
        if (TextUtils.isEmpty(notes))
            this.notes = "";
        else
            this.notes = notes;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Unsaved means the participant has no id but has at least one of first or last name.
     */
    public static boolean isUnsaved(Participant participant){
        return (TextUtils.isEmpty(participant.getId()) && (!TextUtils.isEmpty(participant.getFirstName()) || !TextUtils.isEmpty(participant.getLastName())));
    }

    private String appendContactDetail(String displayName) {
        if(!TextUtils.isEmpty(email))
            displayName += "(" + email + ")";
        else if(!TextUtils.isEmpty(businessPhone))
            displayName += "(" + businessPhone + ")";
        else if(!TextUtils.isEmpty(mobilePhone))
            displayName += "(" + mobilePhone + ")";
        return displayName;
    }
}
