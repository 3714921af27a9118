package com.evrizo.mobile.android.rx.services.events.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The events api's list answer, {"events": [event, ...]}, filled by Gson.
 */
public class EventsList {
    @SerializedName("events")
    @Expose
    private List<Event> events = new ArrayList<>();

    /**
     * Never null: a missing "events" member gives an empty list.
     */
    public List<Event> getEvents() {
        return events != null ? events : new ArrayList<Event>();
    }

    @Override
    public String toString() {
        return "EventsList{events=" + events + '}';
    }
}
