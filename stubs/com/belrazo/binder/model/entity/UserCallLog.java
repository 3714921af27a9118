// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a call in the user's call log.
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

public class UserCallLog extends EntityBase {
    /** 10 = a SIP (phone) call, 20 = a call over a meet. */
    public int getCallType() {
        return getPropertyIntValue("call_type");
    }

    public String getCallId() {
        return mId;
    }

    /** The code of the call's state (sdk2.meet.model.CallState). */
    public int getCallStatus() {
        return getPropertyIntValue("call_status");
    }

    public String getMeetId() {
        return getProperty("meet_id");
    }

    public boolean isOutgoing() {
        return TextUtils.equals(getProperty("caller_id"), mBinderSdk.getUserId());
    }
}
