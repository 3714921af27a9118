/*
 * Waits for the reply to one published caps or subscribe request. Its filter matches messages
 * whose id equals subject, and onReply reports success to the error callback with null. isActive
 * returns true, so EventChannel removes it after its first matching dispatch.
 */
package com.evrizo.mobile.android.eventchannel;

import com.evrizo.mobile.android.ErrorCallback;

class CapsPublishListener implements EventListener {

	final String subject;
	final ErrorCallback errorCallback;

    CapsPublishListener(EventChannel eventChannel, String subject, ErrorCallback errorCallback) {
        this.subject = subject;
        this.errorCallback = errorCallback;
    }

    @Override
    public EventFilter getFilter() {
        return new SubjectFilter(this);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onMessage(EventMessage message) {
    }

    @Override
    public void onReply(EventMessage reply) {
        errorCallback.onSuccess(null);
    }

    @Override
    public void onResponse(EventMessage request, EventMessage response) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

}
