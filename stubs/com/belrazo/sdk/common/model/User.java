// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: a user, known by the unique id it was linked or invited with.
package com.belrazo.sdk.common.model;

import android.text.TextUtils;

import com.belrazo.sdk.common.impl.ChatStore;

public class User {
    protected final String uniqueId;

    public User(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /** True for the linked user. */
    public boolean isMyself() {
        return uniqueId != null && TextUtils.equals(uniqueId, ChatStore.getInstance().myId());
    }

    /** Users are equal when their unique ids are, whatever their kind (User or ChatMember). */
    @Override
    public boolean equals(Object o) {
        return o instanceof User && TextUtils.equals(uniqueId, ((User) o).uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId != null ? uniqueId.hashCode() : 0;
    }
}
