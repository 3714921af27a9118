/*
 * Holds the ticket, server address and account strings for a connection. These can be set through
 * setters or, for ticket and server address only, loaded from AppPreferences. Two instances are
 * equal when all three strings match, and a null field matches only another null field.
 */
package com.evrizo.mobile.android;

import android.text.TextUtils;

public class ConnectionInfo {
    private String ticket;
    private String serverAddress;
    private String account;

    public ConnectionInfo() {

    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getAccount() {
        return account;
    }

    public String getTicket() {
        return ticket;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        }

        if(!(o instanceof ConnectionInfo)) {
            return false;
        }

        ConnectionInfo other = (ConnectionInfo)o;

        // TextUtils.equals treats two nulls as equal, so two freshly constructed instances with no
        // fields set compare equal.
        if(!TextUtils.equals(this.ticket, other.getTicket())) {
            return false;
        }

        if(!TextUtils.equals(this.serverAddress, other.getServerAddress())) {
            return false;
        }

        if(!TextUtils.equals(this.account, other.getAccount())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal instances hash alike; a
        // null field contributes 0, e.g. all three null gives 0.
        int result = ticket != null ? ticket.hashCode() : 0;
        result = 31 * result + (serverAddress != null ? serverAddress.hashCode() : 0);
        result = 31 * result + (account != null ? account.hashCode() : 0);
        return result;
    }

    public ConnectionInfo(AppPreferences appPreferences) {
        // A null preferences object leaves every field null; the account is never read here, so it
        // stays null until setAccount is called.
        if (appPreferences != null) {
            ticket = appPreferences.getString(AppPreferences.PrefKey.Ticket, "");
            serverAddress = appPreferences.getString(AppPreferences.PrefKey.ServerAddress, "");
        }
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
