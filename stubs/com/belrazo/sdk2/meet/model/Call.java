// Stand-in for the chat SDK (com.belrazo.sdk2), which can't be had: a call, read from its call log.
package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;

public class Call {
    private final UserCallLog log;

    public Call(UserCallLog log) {
        this.log = log;
    }

    public UserCallLog getCallLog() {
        return log;
    }

    public CallState getCallState() {
        return CallState.fromCode(log.getCallStatus());
    }

    public boolean isOutgoing() {
        return log.isOutgoing();
    }

    public String getMeetId() {
        return log.getMeetId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Call && log.getCallId() != null && log.getCallId().equals(((Call) o).log.getCallId());
    }

    @Override
    public int hashCode() {
        return log.getCallId() != null ? log.getCallId().hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Call{" + log.getCallId() + ", " + getCallState() + "}";
    }
}
