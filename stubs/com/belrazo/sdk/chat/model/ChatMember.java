// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: one member of a chat as read when the members were fetched.
package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ChatStore;
import com.belrazo.sdk.common.model.User;

/**
 * The in-memory server knows members by unique id and org only: it is given no names, titles or
 * avatars, so those are empty.
 */
public class ChatMember extends User {
    private final String orgId;
    private final Chat.MemberAccessType accessType;

    ChatMember(ChatStore.MemberRecord record) {
        super(record.uniqueId);
        orgId = record.orgId;
        accessType = record.accessType;
    }

    public Chat.MemberAccessType getAccessType() {
        return accessType;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getFirstName() {
        return null;
    }

    public String getLastName() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    /** Answers the path of the member's avatar file; no member has one here, so it fails with 404. */
    public void fetchAvatar(ApiCallback<String> callback) {
        ChatStore.getInstance().fail(callback, 404, "No avatar");
    }
}
