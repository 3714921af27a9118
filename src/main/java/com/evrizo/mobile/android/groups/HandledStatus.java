package com.evrizo.mobile.android.groups;

/**
 * The handledStatus of a call log item: its state, the agent who handled it, when, and a note.
 */
public class HandledStatus {
	private CallLogItem.HandledState state;
	private CallParticipant agent;
	private String timeStamp;
	private String note;

	public void setState(CallLogItem.HandledState state) {
		this.state = state;
	}

	public CallParticipant getAgent() {
		return agent;
	}

	public void setAgent(CallParticipant agent) {
		this.agent = agent;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
