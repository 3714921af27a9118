// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a binder as listed for the signed-in user.
package com.belrazo.binder.model.entity;

public class UserBinder extends EntityBase {
    /** The binder itself. */
    public InnerBinder getInnerBinder() {
        InnerBinder binder = new InnerBinder();
        binder.setObjectId(getBinderId());
        return binder;
    }

    public String getBinderId() {
        return getProperty("binder_id");
    }
}
