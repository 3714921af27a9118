package com.evrizo.mobile.android;

/**
 * Thrown when a presence answer from the server cannot be read.
 */
public class InvalidPresenceException extends Exception {

    public InvalidPresenceException(String message) {
        super(message);
    }
}
