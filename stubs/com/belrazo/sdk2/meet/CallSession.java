// Stand-in for the chat SDK (com.belrazo.sdk2), which can't be had: a call in progress.
package com.belrazo.sdk2.meet;

import com.belrazo.sdk2.meet.model.Call;

public interface CallSession {
    Call getCall();
}
