package com.evrizo.mobile.android.ui.fragments;

/**
 * The choices of the meeting recurrence screen.
 */
public class RecurrenceOptions {

    public enum Frequency {
        DAILY, WEEKLY, MONTHLY, YEARLY
    }

    /**
     * DAY first, then the weekdays from Monday, in the order of the recurrence rule's day codes.
     */
    public enum RecurrenceDay {
        DAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
    }

    public enum MonthlyPosition {
        FIRST, SECOND, THIRD, FOURTH, LAST
    }

    public enum YearlyPosition {
        FIRST, SECOND, THIRD, FOURTH, LAST
    }

    /**
     * In calendar order, so the ordinal is Calendar.MONTH.
     */
    public enum Month {
        JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER
    }
}
