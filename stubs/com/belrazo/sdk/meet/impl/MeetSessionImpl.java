// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: the session of a meet held in a binder of the binder engine.
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;

public class MeetSessionImpl implements MeetSession {
    private final UserBinder meetBinder;

    public MeetSessionImpl(UserBinder meetBinder) {
        this.meetBinder = meetBinder;
    }

    @Override
    public Meet getMeet() {
        return new Meet(meetBinder.getId(), LiveMeetManager.getInst().isInProgress(meetBinder.getId()));
    }
}
