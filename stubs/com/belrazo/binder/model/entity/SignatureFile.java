// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a file sent for signing.
package com.belrazo.binder.model.entity;

public class SignatureFile extends EntityBase {
    /** 30 = signed by everyone. */
    public int getSignStatus() {
        return getPropertyIntValue("sign_status");
    }

    public BinderMember getCreator() {
        BinderMember creator = new BinderMember();
        creator.setId(getProperty("creator"));
        creator.setObjectId(mObjectId);
        return creator;
    }
}
