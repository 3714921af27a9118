// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a named item of a binder.
package com.belrazo.binder.model.entity;

public class BinderFile extends EntityBase {
    public String getName() {
        return getProperty("name");
    }
}
