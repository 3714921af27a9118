/*
 * Result callback with no result value that also receives errors.
 */
package com.evrizo.mobile.android;

public abstract class ErrorCallback implements ResultCallback<Void> {

	public abstract void onError(Throwable e);
}
