package com.evrizo.mobile.android;

/**
 * Thrown when an activity id is not among the activities of the mobile config.
 */
public class IllegalActivityIdException extends Exception {
}
