// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: the linked user's meets.
package com.belrazo.sdk.meet.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ChatStore;
import com.belrazo.sdk.meet.model.Meet;

import java.util.ArrayList;
import java.util.List;

public class MeetRepo {

    /** The meets the server holds (the backend's web meets), oldest first. */
    public void fetchMeets(ApiCallback<List<Meet>> callback) {
        List<Meet> list = new ArrayList<>();
        for (String id : ChatStore.getInstance().meets()) {
            list.add(new Meet(id));
        }
        ChatStore.getInstance().complete(callback, list);
    }
}
