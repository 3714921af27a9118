package com.evrizo.mobile.android.remote.services.contacts;

/**
 * Contact ids are "user@domain".
 */
public class ContactIdUtils {

    /** The part after the last '@', or null when there is none. */
    public static String getDomain(String contactId) {
        int at = contactId.lastIndexOf('@');
        return at < 0 ? null : contactId.substring(at + 1);
    }

    public static boolean isInDomain(String contactId, String domain) {
        return domain.equalsIgnoreCase(getDomain(contactId));
    }
}
