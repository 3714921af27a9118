// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: a meet, known by its id.
package com.belrazo.sdk.meet.model;

public class Meet {
    private final String id;

    public Meet(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
