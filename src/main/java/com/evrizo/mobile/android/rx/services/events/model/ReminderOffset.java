/*
 * Maps the allowed reminder lead times in minutes to constants, using a lookup table built once
 * when the enum loads.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import java.util.HashMap;
import java.util.Map;

public enum ReminderOffset {
    NONE(0),
    FIVE(5),
    TEN(10),
    FIFTEEN(15),
    TWENTY(20),
    TWENTY_FIVE(25),
    THIRTY(30);
    private int minutes;

    private static Map valueMap = new HashMap();

    static {
        ReminderOffset[] offsets = ReminderOffset.values();
        for (ReminderOffset offset : offsets) {
            valueMap.put(offset.minutes, offset);
        }
    }

    ReminderOffset(int minutes) {

        this.minutes = minutes;
    }

    /**
     * Returns the constant for an exact match, such as 15 giving FIFTEEN, and null for any other
     * value, such as 12.
     */
    public static ReminderOffset fromMinutes(int minutes) {
        return (ReminderOffset) valueMap.get(minutes);
    }
}
