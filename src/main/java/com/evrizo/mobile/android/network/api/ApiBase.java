package com.evrizo.mobile.android.network.api;

/**
 * The server api a request manager works with; each api has its own subclass.
 */
public abstract class ApiBase {
}
