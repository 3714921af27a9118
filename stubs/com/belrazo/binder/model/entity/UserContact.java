// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a contact of the signed-in user.
package com.belrazo.binder.model.entity;

public class UserContact extends UserObject {
    public String getUniqueId() {
        return getProperty("unique_id");
    }

    public String getOrgId() {
        return getProperty("org_id");
    }
}
