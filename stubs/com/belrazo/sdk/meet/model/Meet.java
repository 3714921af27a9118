// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: a meet, known by its id.
package com.belrazo.sdk.meet.model;

public class Meet {
    private final String id;
    private boolean inProgress;

    public Meet(String id) {
        this.id = id;
    }

    public Meet(String id, boolean inProgress) {
        this(id);
        this.inProgress = inProgress;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public String getID() {
        return id;
    }
}
