// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a transaction of a binder, with its steps and their log.
package com.belrazo.binder.model.entity;

public class BinderTransaction extends EntityBase {
    /** Whether the transaction still waits for steps to be done. */
    public boolean isActive() {
        return getPropertyBoolValue("is_active");
    }

    public static class Step extends EntityBase {
    }

    public static class ActionLog extends EntityBase {
    }
}
