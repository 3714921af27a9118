package com.evrizo.mobile.android.carddav;

/**
 * The contacts provider refused a read or write of the CardDAV account's data.
 */
public class ContactsStorageException extends Exception {
    public ContactsStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
