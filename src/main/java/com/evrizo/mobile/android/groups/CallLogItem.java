package com.evrizo.mobile.android.groups;

import org.apache.commons.lang3.EnumUtils;

/**
 * One entry of a group call log, filled by CallLogRepository.parseCallLogItem from the server's
 * callLogItem JSON; absent participants and status stay null.
 */
public class CallLogItem {

	/**
	 * The kind of call; ALL is only a filter for the call log URL, never an item's type.
	 */
	public enum CallLogItemType {
		ALL, ANSWERED, FORWARDED, MISSED;

		/**
		 * The type of that name, ignoring case; null for anything else.
		 */
		public static CallLogItemType fromString(String name) {
			return EnumUtils.getEnumIgnoreCase(CallLogItemType.class, name);
		}
	}

	/**
	 * Why a FORWARDED call left the group.
	 */
	public enum ForwardReason {
		NIGHT_MODE, NO_AGENTS, QUEUE_TIMEOUT, QUEUE_FULL;

		/**
		 * The reason of that name, ignoring case; null for anything else.
		 */
		public static ForwardReason fromString(String name) {
			return EnumUtils.getEnumIgnoreCase(ForwardReason.class, name);
		}
	}

	/**
	 * Where an agent's follow-up of the call stands.
	 */
	public enum HandledState {
		UNHANDLED, ASSIGNED, HANDLED;

		/**
		 * The state of that name, ignoring case; null for anything else.
		 */
		public static HandledState fromString(String name) {
			return EnumUtils.getEnumIgnoreCase(HandledState.class, name);
		}
	}

	private long itemId;
	private int groupId;
	private int callCount;
	private CallLogItemType itemType;
	private ForwardReason forwardReason;
	private String startTime;
	private int callDuration;
	private int queueDuration;
	private String callMetaData;
	private String diversionNumber;
	private String callerNumber;
	private boolean noteIncluded;
	private CallParticipant agent;
	private CallParticipant forwardedTo;
	private HandledStatus handledStatus;

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	public CallLogItemType getItemType() {
		return itemType;
	}

	public void setItemType(CallLogItemType itemType) {
		this.itemType = itemType;
	}

	public void setForwardReason(ForwardReason forwardReason) {
		this.forwardReason = forwardReason;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setCallDuration(int callDuration) {
		this.callDuration = callDuration;
	}

	public void setQueueDuration(int queueDuration) {
		this.queueDuration = queueDuration;
	}

	public void setCallMetaData(String callMetaData) {
		this.callMetaData = callMetaData;
	}

	public void setDiversionNumber(String diversionNumber) {
		this.diversionNumber = diversionNumber;
	}

	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}

	public void setNoteIncluded(boolean noteIncluded) {
		this.noteIncluded = noteIncluded;
	}

	public CallParticipant getAgent() {
		return agent;
	}

	public void setAgent(CallParticipant agent) {
		this.agent = agent;
	}

	public void setForwardedTo(CallParticipant forwardedTo) {
		this.forwardedTo = forwardedTo;
	}

	public HandledStatus getHandledStatus() {
		return handledStatus;
	}

	public void setHandledStatus(HandledStatus handledStatus) {
		this.handledStatus = handledStatus;
	}
}
