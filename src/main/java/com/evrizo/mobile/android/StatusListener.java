/*
 * Callbacks around an update: before it runs, after it completes, or on failure.
 */
package com.evrizo.mobile.android;

public interface StatusListener {
	public void onUpdated();
	public void onBeforeUpdate();
	public void onError(int code, Throwable exception);
}
