/*
 * Maps a vCard-style JSON object onto nested objects through Gson keys, and lets the whole tree
 * travel between Android components as a Parcelable. VcardDTO wraps a single Description, which
 * holds the name, organisation, email, address, free fields, groups and phone numbers, each a
 * nested Parcelable with its own CREATOR. Every writeToParcel writes its fields in a fixed order
 * that the matching Parcel constructor reads back in the same order, so the two must be changed
 * together. loadContact offers a second way in: it rebuilds the Description from a ContactRecord
 * instead of from JSON.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.evrizo.mobile.android.contacts.ContactRecord;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VcardDTO implements android.os.Parcelable
{

    /** Whole vcard data */
    @com.google.gson.annotations.SerializedName("Description")
    private Description description = new Description();

    /**
     * Empty instance for Gson or for loadContact; description already starts as an empty
     * Description from the field initializer.
     */
    public VcardDTO()
    {
    }

    /**
     * Reads back what writeToParcel wrote: one Parcelable whose class is resolved with
     * Description's class loader, needed because writeParcelable stores the class by name.
     */
    public VcardDTO(Parcel in) {
        description = in.readParcelable(Description.class.getClassLoader());
    }

    /**
     * The Android framework rebuilds instances from a Parcel through this field, which must stay
     * public static final and named CREATOR for the framework to find it.
     */
    public static final Creator<VcardDTO> CREATOR = new Creator<VcardDTO>() {
        @Override
        public VcardDTO createFromParcel(Parcel in) {
            return new VcardDTO(in);
        }

        @Override
        public VcardDTO[] newArray(int size) {
            return new VcardDTO[size];
        }
    };

    public Description getDescription() {
        return description;
    }

    /**
     * No file descriptors are written anywhere in this tree, so no content flags are reported here
     * or in the nested types.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the Description; the flags are passed through so nested objects see the same
     * write context.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeParcelable(description, i);
    }

    /** Vcard description */
    public static class Description implements android.os.Parcelable
    {
        /**
         * Gson matches these fields by the key strings in SerializedName, not the Java names, so
         * renaming a Java field leaves the mapping unchanged while editing a key string changes
         * which JSON property fills it.
         */
        @com.google.gson.annotations.SerializedName("FN")
        String fullName;

        @com.google.gson.annotations.SerializedName("N")
        Names names;

        @com.google.gson.annotations.SerializedName("ORG")
        Org org;

        @com.google.gson.annotations.SerializedName("EMAIL")
        Email email;

        /**
         * The three lists start empty, so a fresh Description has non-null lists while the single
         * objects stay null until Gson, a parcel or loadContact sets them.
         */
        @com.google.gson.annotations.SerializedName("field")
        List<Field> fields = new ArrayList<Field>();

        @com.google.gson.annotations.SerializedName("group")
        List<Group> groups = new ArrayList<Group>();

        @com.google.gson.annotations.SerializedName("TEL")
        List<Tel> tels = new ArrayList<Tel>();

        /**
         * Not set by loadContact and left out of toString.
         */
        @com.google.gson.annotations.SerializedName("ADR")
        Adr adr;

        public Description() {
        }

        /**
         * Field order here must match writeToParcel exactly: tels, groups, fields, email, org,
         * adr, names, fullName. Each single object is read with its own class's loader because
         * writeParcelable stores the class name.
         */
        protected Description(Parcel in) {
            tels = in.createTypedArrayList(Tel.CREATOR);
            groups = in.createTypedArrayList(Group.CREATOR);
            fields = in.createTypedArrayList(Field.CREATOR);
            email = in.readParcelable(Email.class.getClassLoader());
            org = in.readParcelable(Org.class.getClassLoader());
            adr = in.readParcelable(Adr.class.getClassLoader());
            names = in.readParcelable(Names.class.getClassLoader());
            fullName = in.readString();
        }

        public static final Creator<Description> CREATOR = new Creator<Description>() {
            @Override
            public Description createFromParcel(Parcel in) {
                return new Description(in);
            }

            @Override
            public Description[] newArray(int size) {
                return new Description[size];
            }
        };

        public Adr getAdr() {
            return adr;
        }

        public Email getEmail() {
            return email;
        }

        public List<Field> getFields() {
            return fields;
        }

        public Org getOrg() {
            return org;
        }

        public List<Tel> getTels() {
            return tels;
        }

        public String getFullName() {
            return fullName;
        }

        public Names getNames() {
            return names;
        }

        public List<Group> getGroups() {
            return groups;
        }

        /**
         * Builds a debug string of angle-bracketed sections with a placeholder for each missing
         * part; e.g. a null fullName, given Ann, family Lee, no org or email and three empty lists
         * give "null:<Ann:Lee>:<no org>:<no email>:<[]>:<[]>:<[]>".
         */
        @Override
        public String toString() {
            return fullName + ":<" + (names != null ? names.toString() : "no names") +">:<" +
                (org != null ? org.toString() : "no org") + ">:<" +
                (email != null ? email.toString() : "no email") + ">:<" +
                (fields != null ? fields.toString() : "no field") + ">:<" +
                (groups != null ? groups.toString() : "no group") + ">:<" +
                (tels != null ? tels.toString() : "no tel") +">";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the three lists first, then the single objects, then the full name; adding a
         * field means inserting it at the same position here and in the Parcel constructor, or
         * every later value is read into the wrong field.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeTypedList(tels);
            parcel.writeTypedList(groups);
            parcel.writeTypedList(fields);
            parcel.writeParcelable(email, i);
            parcel.writeParcelable(org, i);
            parcel.writeParcelable(adr, i);
            parcel.writeParcelable(names, i);
            parcel.writeString(fullName);
        }

        /**
         * Postal address; it has no public no-arg constructor and loadContact never builds one, so
         * instances come from JSON via Gson or from a parcel.
         */
        public static class Adr implements android.os.Parcelable
        {
            @com.google.gson.annotations.SerializedName("Country")
            String country;

            @com.google.gson.annotations.SerializedName("Locality")
            String locality;

            @com.google.gson.annotations.SerializedName("Pcode")
            String postalCode;

            @com.google.gson.annotations.SerializedName("Street")
            String street;

            @com.google.gson.annotations.SerializedName("Region")
            String region;

            @com.google.gson.annotations.SerializedName("parseType")
            String parseType;

            /**
             * Reads in writeToParcel's order, where postal code comes after street, unlike the
             * field declaration order.
             */
            protected Adr(Parcel in) {
                country = in.readString();
                locality = in.readString();
                street = in.readString();
                postalCode = in.readString();
                parseType = in.readString();
            }

            public static final Creator<Adr> CREATOR = new Creator<Adr>() {
                @Override
                public Adr createFromParcel(Parcel in) {
                    return new Adr(in);
                }

                @Override
                public Adr[] newArray(int size) {
                    return new Adr[size];
                }
            };

            public String getCountry() {
                return country;
            }

            public String getLocality() {
                return locality;
            }

            public String getPostalCode() {
                return postalCode;
            }

            public String getStreet() {
                return street;
            }

            /** Not carried in a parcel. */
            public String getRegion() {
                return region;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(country);
                parcel.writeString(locality);
                parcel.writeString(street);
                parcel.writeString(postalCode);
                parcel.writeString(parseType);
            }
        }

        /**
         * Organisation part; loadContact sets only the name, leaving unit and parse type null.
         */
        public static class Org implements android.os.Parcelable
        {
            @com.google.gson.annotations.SerializedName("Orgname")
            String orgName;

            @com.google.gson.annotations.SerializedName("parseType")
            String parseType;

            @com.google.gson.annotations.SerializedName("Orgunit")
            String orgUnit;

            public Org() {
            }

            /**
             * Parcel order is name, unit, parse type, mirroring writeToParcel rather than the
             * field declaration order.
             */
            protected Org(Parcel in) {
                orgName = in.readString();
                orgUnit = in.readString();
                parseType = in.readString();
            }

            public static final Creator<Org> CREATOR = new Creator<Org>() {
                @Override
                public Org createFromParcel(Parcel in) {
                    return new Org(in);
                }

                @Override
                public Org[] newArray(int size) {
                    return new Org[size];
                }
            };

            public String getOrgName() {
                return orgName;
            }

            public void setOrgName(String orgName) {
                this.orgName = orgName;
            }

            public String getOrgUnit() {
                return orgUnit;
            }

            /**
             * Yields "name:unit", with a missing part printed as null, as after loadContact where
             * the unit is never set.
             */
            @Override
            public String toString() {
                return orgName + ":" + orgUnit;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(orgName);
                parcel.writeString(orgUnit);
                parcel.writeString(parseType);
            }
        }

        /**
         * Structured name; unlike the other parts, loadContact always creates one, even when both
         * names in the record are null.
         */
        public static class Names implements Parcelable
        {
            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<Names> CREATOR = new Creator<Names>() {
                @Override
                public Names createFromParcel(Parcel in) {
                    return new Names(in);
                }

                @Override
                public Names[] newArray(int size) {
                    return new Names[size];
                }
            };

            @com.google.gson.annotations.SerializedName("Family")
            String family;

            @com.google.gson.annotations.SerializedName("parseType")
            String parseType;

            @com.google.gson.annotations.SerializedName("Given")
            String given;

            public Names() {
            }

            public void setFamily(String family) {
                this.family = family;
            }

            public void setGiven(String given) {
                this.given = given;
            }

            public String getFamily() {
                return family;
            }

            public String getGiven() {
                return given;
            }

            /**
             * Reads family, parse type, given, the same order writeToParcel writes them.
             */
            protected Names(Parcel in) {
                family = in.readString();
                parseType = in.readString();
                given = in.readString();
            }

            /**
             * Given name comes first, so given Ann and family Lee print as "Ann:Lee".
             */
            @Override
            public String toString() {
                return given + ":" + family;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(family);
                parcel.writeString(parseType);
                parcel.writeString(given);
            }
        }

        /**
         * Email part with one address and an optional Type label; loadContact sets only the
         * address.
         */
        public static class Email implements android.os.Parcelable
        {
            @com.google.gson.annotations.SerializedName("value")
            String address;

            @com.google.gson.annotations.SerializedName("parseType")
            String parseType;

            @com.google.gson.annotations.SerializedName("type")
            Type type;

            public Email() {
            }

            /**
             * The nested Type is read as a Parcelable with Type's class loader, and comes back
             * null when it was written as null.
             */
            protected Email(Parcel in) {
                address = in.readString();
                parseType = in.readString();
                type = in.readParcelable(Type.class.getClassLoader());
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public static final Creator<Email> CREATOR = new Creator<Email>() {
                @Override
                public Email createFromParcel(Parcel in) {
                    return new Email(in);
                }

                @Override
                public Email[] newArray(int size) {
                    return new Email[size];
                }
            };

            public String getAddress() {
                return address;
            }

            /**
             * Prints "address:type" using Type.toString, which is the raw resource text; a missing
             * type prints as null.
             */
            @Override
            public String toString() {
                return address + ":" + type;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(address);
                parcel.writeString(parseType);
                parcel.writeParcelable(type, i);
            }

            public Type getType() {
                return type;
            }
        }

        /**
         * Free-form value with an id from the JSON field list; there is no no-arg constructor, so
         * only Gson and parcels create it.
         */
        public static class Field implements Parcelable
        {
            @com.google.gson.annotations.SerializedName("value")
            String value;

            @com.google.gson.annotations.SerializedName("id")
            String fieldId;

            public String getValue() {
                return value;
            }

            /**
             * Reads value then id, the order writeToParcel writes them.
             */
            protected Field(Parcel in) {
                value = in.readString();
                fieldId = in.readString();
            }

            public static final Creator<Field> CREATOR = new Creator<Field>() {
                @Override
                public Field createFromParcel(Parcel in) {
                    return new Field(in);
                }

                @Override
                public Field[] newArray(int size) {
                    return new Field[size];
                }
            };

            public String getId() {
                return fieldId;
            }

            @Override
            public String toString() {
                return value + ":" + fieldId;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(value);
                parcel.writeString(fieldId);
            }
        }

        /**
         * Group membership entry; toString shows the name alone, so a list of groups prints as its
         * names in brackets.
         */
        public static class Group implements Parcelable
        {
            @com.google.gson.annotations.SerializedName("value")
            String name;

            @com.google.gson.annotations.SerializedName("parseType")
            String parseType;

            /**
             * Reads name then parse type, mirroring writeToParcel.
             */
            protected Group(Parcel in) {
                name = in.readString();
                parseType = in.readString();
            }

            public static final Creator<Group> CREATOR = new Creator<Group>() {
                @Override
                public Group createFromParcel(Parcel in) {
                    return new Group(in);
                }

                @Override
                public Group[] newArray(int size) {
                    return new Group[size];
                }
            };

            @Override
            public String toString() {
                return name;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(name);
                parcel.writeString(parseType);
            }
        }

        /**
         * Label attached to a phone number or email, held as raw text in resource; the is* checks
         * classify it by case-insensitive substring match, so one resource can satisfy several of
         * them.
         */
        public static class Type implements Parcelable {
            @com.google.gson.annotations.SerializedName("resource")
            String resource;

            public Type() {
            }

            /**
             * A single string is read and written, so a Type round-trips as its resource text
             * alone.
             */
            protected Type(Parcel in) {
                resource = in.readString();
            }

            public static final Creator<Type> CREATOR = new Creator<Type>() {
                @Override
                public Type createFromParcel(Parcel in) {
                    return new Type(in);
                }

                @Override
                public Type[] newArray(int size) {
                    return new Type[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            public void setResource(String resource) {
                this.resource = resource;
            }

            /**
             * StringUtils.containsIgnoreCase returns false for a null resource, so an unset Type
             * is neither fax, home, work nor mobile.
             */
            public boolean isFax() {
                return StringUtils.containsIgnoreCase((CharSequence) resource, (CharSequence) "fax");
            }

            /**
             * Substring match: a resource of "HOME,voice" counts as home, as would any text that
             * merely contains the word.
             */
            public boolean isHome() {
                return StringUtils.containsIgnoreCase((CharSequence) resource, (CharSequence) "home");
            }

            public boolean isWork() {
                return StringUtils.containsIgnoreCase((CharSequence) resource, (CharSequence) "work");
            }

            @Override
            public String toString() {
                return resource;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(resource);
            }

            /**
             * Accepts either spelling: "Cell" and "mobile" both return true, matched anywhere in
             * the text regardless of case.
             */
            public boolean isMobile() {
                return StringUtils.containsIgnoreCase((CharSequence) resource, (CharSequence) "cell") || StringUtils.containsIgnoreCase((CharSequence) resource, (CharSequence) "mobile");
            }
        }

        /**
         * One phone number with any number of Type labels; the has* queries ask whether any label
         * matches.
         */
        public static class Tel implements Parcelable
        {
            @Override
            public int describeContents() {
                return 0;
            }

            @com.google.gson.annotations.SerializedName("value")
            String number;

            public Tel() {
            }

            public void setNumber(String number) {
                this.number = number;
            }

            @com.google.gson.annotations.SerializedName("parseType")
            String parseType;

            public String getNumber() {
                return number;
            }

            /**
             * Reads number, the typed list of Type labels, then parse type, mirroring
             * writeToParcel; changing the order on one side only would shift every following
             * value.
             */
            protected Tel(Parcel in) {
                number = in.readString();
                types = in.createTypedArrayList(Type.CREATOR);
                parseType = in.readString();
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(number);
                parcel.writeTypedList(types);
                parcel.writeString(parseType);
            }

            public static final Creator<Tel> CREATOR = new Creator<Tel>() {
                @Override
                public Tel createFromParcel(Parcel in) {
                    return new Tel(in);
                }

                @Override
                public Tel[] newArray(int size) {
                    return new Tel[size];
                }
            };

            public void setTypes(List<Type> types) {
                this.types = types;
            }

            /**
             * Declared after its use in the constructor, which Java allows. Gson fills it from the
             * JSON key "type", and loadContact sets a one-element list. The has* methods, toString
             * and getTypesText read it without a null check, so it has to be set before they are
             * called.
             */
            @com.google.gson.annotations.SerializedName("type")
            List<Type> types;

            /**
             * Returns true at the first label whose isMobile holds, false for an empty list; e.g.
             * labels "home" then "CELL" give true at the second.
             */
            public boolean hasCell() {
                for (Type type : types) {
                    if (type.isMobile()) {
                        return true;
                    }
                }

                return false;
            }

            /**
             * Same scan as hasCell, testing isFax on each label.
             */
            public boolean hasFax() {
                for (Type type : types) {
                    if (type.isFax()) {
                        return true;
                    }
                }

                return false;
            }

            public boolean hasHome() {
                for (Type type : types) {
                    if (type.isHome()) {
                        return true;
                    }
                }

                return false;
            }

            public boolean hasWork() {
                for (Type type : types) {
                    if (type.isWork()) {
                        return true;
                    }
                }

                return false;
            }

            /**
             * Shows the number and the bracketed list of labels, e.g. "555:[cell]" for one label.
             */
            @Override
            public String toString() {
                return number + ":" + types.toString();
            }

            /**
             * Joins each label's toString, that is its resource text, with commas: labels cell and
             * work give "cell,work".
             */
            public String getTypesText() {
                return StringUtils.join(types, ",");
            }
        }

        /**
         * Fills this Description from a ContactRecord: names always, org and email only when the
         * record has them, and tels replaced by a new list. Fields it does not touch (fullName,
         * adr, fields, groups) keep their current values, and an earlier org or email stays when
         * the record's value is null.
         */
        public void loadContact(ContactRecord contact)
        {
            names = new Names();
            names.setFamily(contact.familyName);
            names.setGiven(contact.givenName);

            if (contact.company != null) {
                org = new Org();
                org.setOrgName(contact.company);
            }

            if (contact.email != null) {
                email = new Email();
                email.setAddress(contact.email);
            }

            // Each phone entry becomes one Tel with a single Type taken from its type key.
            tels = new ArrayList<>();
            for (JSONObject phone : contact.phoneNumbers) {
                Tel tel = new Tel();
                List<Type> types = new ArrayList<>();

                // getString throws when phoneNumber is absent; the exception is only printed, and
                // the Tel is still appended below with number and types unset. optString does not
                // throw for a missing type key.
                try {
                    tel.setNumber(phone.getString("phoneNumber"));
                    Type type = new Type();
                    type.setResource(phone.optString("type"));
                    types.add(type);
                    tel.setTypes(types);
                } catch(JSONException jx) {
                    jx.printStackTrace();
                }

                tels.add(tel);
            }
        }
    }

    /**
     * Replaces the whole Description before loading, so JSON-derived parts such as fullName,
     * address, fields and groups are dropped; e.g. a VcardDTO parsed with an ADR part has a null
     * address after this call.
     */
    public void loadContact(ContactRecord contact)
    {
        description = new Description();
        description.loadContact(contact);
    }
}
