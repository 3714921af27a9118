// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: a session of a meet.
package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.meet.model.Meet;

public interface MeetSession {
    Meet getMeet();
}
