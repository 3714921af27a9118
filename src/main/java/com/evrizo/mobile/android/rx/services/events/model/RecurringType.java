/*
 * Lists the recurrence patterns an event can use, with NONE as the value for missing or unknown
 * text.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

public enum RecurringType {

    NONE("NONE"),

    DAILY("DAILY"),

    WEEKLY("WEEKLY"),

    BIWEEKLY("BIWEEKLY"),

    MONTHLY("MONTHLY"),

    YEARLY("YEARLY"),

    MONTHLY_ABSOLUTE("MONTHLY_ABSOLUTE"),

    MONTHLY_RELATIVE("MONTHLY_RELATIVE"),

    YEARLY_ABSOLUTE("YEARLY_ABSOLUTE"),

    YEARLY_RELATIVE("YEARLY_RELATIVE");

    private final String label;

    RecurringType(String label) {
        this.label = label;
    }

    /**
     * Looks up by exact constant name; since every label equals its name, toString output parses
     * back to the same constant, and anything else gives NONE.
     */
    public static RecurringType fromValue(String label) {
        RecurringType type = NONE;
        if (!TextUtils.isEmpty(label)) {
            try {
                type = RecurringType.valueOf(label);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return type;
    }

    @Override
    public String toString() {
        return label;
    }
}
