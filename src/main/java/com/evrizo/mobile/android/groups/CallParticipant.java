/*
 * Holds a call participant's id, name and number. CallLogRepository fills them from call-log JSON
 * through the setters, and fromBundle reads them from a Bundle under the keys "id", "name" and
 * "number", leaving null for any key that is missing.
 */
package com.evrizo.mobile.android.groups;

import android.os.Bundle;

public class CallParticipant {
    private String id = null;
    private String name = null;
    private String number = null;

    public static CallParticipant fromBundle(Bundle bundle) {
        CallParticipant item = new CallParticipant();
        item.id = bundle.getString("id");
        item.name  = bundle.getString("name");
        item.number = bundle.getString("number");
        item.setContact(bundle.getString("contact"));
        return item;
    }

    public void setId(String id) {
	    this.id = id;
    }

    public void setName(String name) {
	    this.name = name;
    }

    public void setNumber(String number) {
	    this.number = number;
    }

    public void setContact(String contact) {
    }

    public String getName() {
	    return name;
    }

    public String getNumber() {
	    return number;
    }

    public String getId() {
	    return id;
    }
}
