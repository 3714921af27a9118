package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

/**
 * Holds the recurrence types that determine the end of a sequence of recurring events
 * <p>
 * The event series can be defined with;
 * 1) occurrences -- basing on the number of occurrences @NUMBERED
 * or
 * 2) endDate     -- basing on the day when the sequence ends, given by date @END_DATE
 * or
 * 3) no end      -- @NONE
 */
public enum RecurrenceEndType {

    /**
     * No end
     */
    NONE("NONE"),

    /**
     * Ends at the specified end date
     */
    END_DATE("END_DATE"),

    /**
     * Ends after the specified number of occurrences
     */
    NUMBERED("NUMBERED");

    private final String label;

    RecurrenceEndType(String label) {
        this.label = label;
    }

    /**
     * Unknown, empty or null labels all become NONE, so a bad value is read as a series with no
     * end.
     */
    public static RecurrenceEndType fromValue(String label) {
        RecurrenceEndType type = NONE;
        if (!TextUtils.isEmpty(label)) {
            try {
                type = RecurrenceEndType.valueOf(label);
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
