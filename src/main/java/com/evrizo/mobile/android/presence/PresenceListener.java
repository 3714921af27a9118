/*
 * Callbacks for loaded presence events, a single event, plain success, or an error status with its
 * body.
 */
package com.evrizo.mobile.android.presence;

import java.util.ArrayList;

public interface PresenceListener {

	public void onError(int statusCode, String content);

	public void onEventsLoaded(ArrayList<PresenceEvent> events);

	public void onEventLoaded(PresenceEvent event);

	public void onSuccess();
}
