// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the credentials the engine signs in with.
package com.evrizo.engine.sdk.deviceactivation;

public class DeviceActivationInfo {
    private final String userName;
    private final String domain;
    private final String ticket;
    private final String server;

    public DeviceActivationInfo(String userName, String domain, String ticket, String server) {
        this.userName = userName;
        this.domain = domain;
        this.ticket = ticket;
        this.server = server;
    }

    public String getUserName() {
        return userName;
    }

    public String getTicket() {
        return ticket;
    }

    /** Leaves the ticket out, as this text goes to the logs. */
    @Override
    public String toString() {
        return "DeviceActivationInfo{" + userName + "@" + domain + ", " + server + "}";
    }
}
