/*
 * Matches messages whose message id equals the subject of the owning CapsPublishListener.
 */
package com.evrizo.mobile.android.eventchannel;

class SubjectFilter implements EventFilter {

	final CapsPublishListener owner;   

	SubjectFilter(CapsPublishListener owner) {
		this.owner = owner;
    }


	@Override
	public boolean matches(EventMessage message) {
        return owner.subject.equals(message.getMessageId());
    }
}
