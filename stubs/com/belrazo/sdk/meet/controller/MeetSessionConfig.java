// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: what a meet session offers; the stand-in holds no meet sessions, so nothing is kept.
package com.belrazo.sdk.meet.controller;

public class MeetSessionConfig {
    public void setTelephonyEnabled(boolean enabled) {
    }

    public void setVoIPEnabled(boolean enabled) {
    }

    public void setVideoEnabled(boolean enabled) {
    }

    public void setAutoJoinVoIPEnabled(boolean enabled) {
    }

    public void setInviteParticipantEnabled(boolean enabled) {
    }

    public void setMeetLinkEnabled(boolean enabled) {
    }

    public void setAnnotationEnabled(boolean enabled) {
    }

    public void setMeetIDEnabled(boolean enabled) {
    }
}
