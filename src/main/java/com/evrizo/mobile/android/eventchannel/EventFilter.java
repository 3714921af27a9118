/*
 * Declares the matches predicate that EventChannel uses to choose which listeners receive a
 * message. MESSAGE_FILTER accepts messages whose event name is MESSAGE.
 */
package com.evrizo.mobile.android.eventchannel;

/**
 * Filters the messages
 * 
 */
public interface EventFilter {

    public static EventFilter MESSAGE_FILTER = createMessageFilter();

    static EventFilter createMessageFilter() {
        EventFilter catchAll = new EventFilter() {
            @Override
            public boolean matches(EventMessage message) {
                return true;
            }

        };
		return new EventFilter() {
			@Override
			public boolean matches(EventMessage message) {
				// With the constant first, a null event name gives false instead of an exception.
				return "MESSAGE".equals(message.getEventName());
            }
        };
    }


    static boolean createEventFilters() {
        EventFilter eventFilter = new EventFilter() {
            @Override
            public boolean matches(EventMessage message) {
				return "EVENT".equals(message.getEventName());
            }
        };

        EventFilter activeFilter = new EventFilter() {
            @Override
            public boolean matches(EventMessage message) {
				return "MOBILE-ACTIVE".equals(message.getEventName());
            }
        };

        return true;
    }

    /**
     * Interface fields are implicitly static final, so createEventFilters runs once, when
     * EventFilter is initialized.
     */
    boolean filtersReady = createEventFilters();

    public boolean matches(EventMessage message);

}
