// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a user of the binder server.
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

public class UserObject extends EntityBase {
    public String getName() {
        return getProperty("name");
    }

    public String getFirstName() {
        return getProperty("first_name");
    }

    public String getLastName() {
        return getProperty("last_name");
    }

    public String getEmail() {
        return getProperty("email");
    }

    /** Whether this is the signed-in user. */
    public boolean isMyself() {
        return TextUtils.equals(mId, mBinderSdk.getUserId());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserObject && TextUtils.equals(mId, ((UserObject) o).mId)
                && TextUtils.equals(mObjectId, ((UserObject) o).mObjectId);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }
}
