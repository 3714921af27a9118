/*
 * Declares what a channel endpoint exposes: its URI, id, display name and name resolution.
 */
package com.evrizo.mobile.android.eventchannel;

public interface ChannelEndpoint{

    public abstract String getUri();

    public abstract String getId();

    public abstract String getDisplayName();

    public abstract String resolve(String name);
}
