package com.evrizo.mobile.android;

/**
 * A role from the mobile config: its id (may be null) and display name.
 */
public class Role {

    final String id;
    final String name;

    public Role(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
