/*
 * Holds a Gson-mapped query result: the query text under the JSON key "query" and a contact list
 * under "contact". The list starts out empty, and setContacts replaces it.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import java.util.ArrayList;
import java.util.List;

public class ContactQuery
{
    @com.google.gson.annotations.SerializedName("contact")
    private List<ContactDTO> contacts = new ArrayList<ContactDTO>();

    @com.google.gson.annotations.SerializedName("query")
    private String query;

    public List<ContactDTO> getContacts() {
        return contacts;
    }

    public String getQuery() {
        return query;
    }

    public void setContacts(List<ContactDTO> contacts) {
        this.contacts = contacts;
    }
}
