/*
 * Maps day-of-week codes, including the Day, Weekday and WeekendDay groups, to enum constants,
 * with NONE as the fallback for any text that does not parse.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

/**
 * Represent the day of week, enum or combination
 */
public enum DayOfWeek {

    MO("MO"),
    TU("TU"),
    WE("WE"),
    TH("TH"),
    FR("FR"),
    SA("SA"),
    SU("SU"),
    Day("Day"),
    Weekday("Weekday"),
    WeekendDay("WeekendDay"),
    NONE("None");

    private final String label;

    DayOfWeek(String label) {
        this.label = label;
    }

    /**
     * Matches the exact constant name, not the label; null, empty or unknown text such as
     * lower-case "mo" returns NONE instead of throwing.
     */
    public static DayOfWeek fromValue(String label) {
        DayOfWeek type = NONE;
        if (!TextUtils.isEmpty(label)) {
            try {
                type = DayOfWeek.valueOf(label);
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
