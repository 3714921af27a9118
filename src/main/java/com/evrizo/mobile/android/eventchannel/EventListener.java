package com.evrizo.mobile.android.eventchannel;

/**
 * Receives messages from an event channel. A listener can be actively filtered
 * 
 */
public interface EventListener {

    /**
     * Messages for which the filter returns true are dispatched to this listener.
     */
    public EventFilter getFilter();

    /**
     * If this returns true after a message has been dispatched, the listener is removed from the channel.
     */
    public boolean isActive();

    /**
     * Called when the channel sets its connected flag to false, which happens on a CONNECTED
     * message and at the start of every reconnect.
     */
    public void onConnected();

    /**
     * Called when the channel sets its connected flag to true; while it stays true no further
     * polls are sent.
     */
    public void onDisconnected();

    /**
     * Receives EVENT messages that pass this listener's filter.
     */
    public void onMessage(EventMessage message);

    /**
     * Receives RESPONSE and RELIABLE_RESPONSE messages that pass the filter.
     */
    public void onReply(EventMessage reply);

    /**
     * Receives an incoming request together with the 200 Ok response the channel has already built
     * for it.
     */
    public void onResponse(EventMessage request, EventMessage response);

}
