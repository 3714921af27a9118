package com.evrizo.mobile.android;

import android.content.Intent;

/**
 * Listener for received intents.
 */
public interface IntentListener {
	/**
	 * Called when an intent arrives while the receiver already exists.
	 */
	void handleNewIntent(Intent intent);
	/**
	 * Called for the intent the receiver was started with.
	 */
	void handleIntent(Intent intent);
	
}
