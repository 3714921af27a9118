package com.evrizo.mobile.android;

/**
 * Thrown when a role id is not among the roles of the mobile config.
 */
public class IllegalRoleIdException extends Exception {
}
