// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: what a meet session offers.
package com.belrazo.sdk.meet.controller;

public class MeetSessionConfig {
    private boolean telephonyEnabled;
    private boolean voIPEnabled;
    private boolean videoEnabled;
    private boolean autoJoinVoIPEnabled;
    private boolean inviteParticipantEnabled;
    private boolean meetLinkEnabled;
    private boolean annotationEnabled;
    private boolean meetIDEnabled;

    public void setTelephonyEnabled(boolean enabled) {
        telephonyEnabled = enabled;
    }

    public void setVoIPEnabled(boolean enabled) {
        voIPEnabled = enabled;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public void setAutoJoinVoIPEnabled(boolean enabled) {
        autoJoinVoIPEnabled = enabled;
    }

    public void setInviteParticipantEnabled(boolean enabled) {
        inviteParticipantEnabled = enabled;
    }

    public void setMeetLinkEnabled(boolean enabled) {
        meetLinkEnabled = enabled;
    }

    public void setAnnotationEnabled(boolean enabled) {
        annotationEnabled = enabled;
    }

    public void setMeetIDEnabled(boolean enabled) {
        meetIDEnabled = enabled;
    }
}
