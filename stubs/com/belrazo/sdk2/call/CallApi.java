// Stand-in for the chat SDK (com.belrazo.sdk2), which can't be had: the call api's listener.
package com.belrazo.sdk2.call;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

public interface CallApi {
    interface CallListener {
        /** New calls that ring for the user. */
        void onCallsReceived(List<Call> calls);

        void onCallsUpdated(List<Call> calls);
    }
}
