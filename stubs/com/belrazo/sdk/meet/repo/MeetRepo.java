// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: the linked user's meets.
package com.belrazo.sdk.meet.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ChatStore;
import com.belrazo.sdk.meet.model.Meet;

import java.util.ArrayList;
import java.util.List;

public class MeetRepo {

    /** The in-memory server holds no meets (it has no meet service), so the list is empty. */
    public void fetchMeets(ApiCallback<List<Meet>> callback) {
        ChatStore.getInstance().complete(callback, new ArrayList<Meet>());
    }
}
