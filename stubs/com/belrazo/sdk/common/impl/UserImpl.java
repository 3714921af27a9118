// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: a user of the SDK's api over a user of the binder engine.
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.sdk.common.model.User;

public class UserImpl extends User {
    private final UserObject userObject;

    public UserImpl(UserObject userObject) {
        super(userObject.getId());
        this.userObject = userObject;
    }

    public UserObject getUserObject() {
        return userObject;
    }
}
