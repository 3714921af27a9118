/*
 * Models a distribution group with its flags, queue statistics, roles and agent list, and passes
 * it between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle fields in the same order: id, name, type, domain, the two flags as bytes, statistics,
 * roles and then agents. The nested StatisticsDTO, RoleDTO and AgentDTO follow the same pattern
 * with their own CREATORs. DistributionGroupParser fills instances from JSON, and
 * CallLogRepository reads their roles and agents for its membership checks.
 */
package com.evrizo.mobile.android.groups;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DistributionGroup implements Parcelable {

	public static final Creator<DistributionGroup> CREATOR =
			new Creator<DistributionGroup>() {
				@Override
				public DistributionGroup createFromParcel(Parcel source) {
					return new DistributionGroup(source);
				}

				@Override
				public DistributionGroup[] newArray(int size) {
					return new DistributionGroup[size];
				}
			};

	private int id;
	private String name;
	private String type;
	private String domain;
	private boolean loggedIn;
	private boolean nightMode;
	/**
	 * Starts as an all-zero StatisticsDTO, so a group parsed without a "statistic" object still
	 * returns a non-null value here.
	 */
	private StatisticsDTO statistics = new StatisticsDTO();
	private List<RoleDTO> roles;
	private List<AgentDTO> agents;

	public DistributionGroup() {
	}

	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Sorts the stored list in place and returns that same list, so anyone holding the list from
	 * getAgents() also sees the new order; agents must be non-null.
	 */
	public List<AgentDTO> getSortedAgents(){
		Collections.sort(this.agents, new AgentNameComparator());
		return this.agents;
	}

	private class AgentNameComparator implements Comparator<AgentDTO>{

		@Override
		public int compare(AgentDTO a1, AgentDTO a2) {
			// Compares lowercased display names, so "b x" sorts before "C y".
			return a1.getDisplayName().toLowerCase().compareTo(a2.getDisplayName().toLowerCase());
		}

	}
	public StatisticsDTO getStatistics() {
		return statistics;
	}
	public boolean isLoggedIn() {
		return loggedIn;
	}
	public boolean isNightMode() {
		return nightMode;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.type);
        dest.writeString(domain);
		// Each boolean takes one byte, 1 for true; the constructor treats any non-zero byte as
		// true.
		dest.writeByte((byte) (loggedIn ? 1 : 0));
		dest.writeByte((byte) (nightMode ? 1 : 0));
		// Written as a nested Parcelable and read back with StatisticsDTO's class loader.
		dest.writeParcelable(statistics, flags);
		// writeTypedList pairs with createTypedArrayList in the constructor; a null list is
		// written as null and comes back as null, and any other list comes back as an ArrayList.
		dest.writeTypedList(roles);
		dest.writeTypedList(agents);
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public List<RoleDTO> getRoles() {
		return roles;
	}

	public static class RoleDTO implements Parcelable {
		private String name;
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<RoleDTO> CREATOR =
				new Creator<RoleDTO>() {
					@Override
					public RoleDTO createFromParcel(Parcel source) {
						return new RoleDTO(source);
					}

					@Override
					public RoleDTO[] newArray(int size) {
						return new RoleDTO[size];
					}
				};

		protected RoleDTO(Parcel in) {
			name = in.readString();
		}

		public RoleDTO() {
		}
	}

	/**
	 * Must mirror writeToParcel exactly, so a new field has to go at the same position in both.
	 */
	protected DistributionGroup(Parcel in) {
		id = in.readInt();
		name = in.readString();
		type = in.readString();
		domain = in.readString();
		loggedIn = in.readByte() != 0;
		nightMode = in.readByte() != 0;
		statistics = in.readParcelable(StatisticsDTO.class.getClassLoader());
		roles = in.createTypedArrayList(RoleDTO.CREATOR);
		agents = in.createTypedArrayList(AgentDTO.CREATOR);
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
	}

	public void setStatistics(StatisticsDTO statistics) {
		this.statistics = statistics;
	}

	public void setRoles(List<RoleDTO> roles) {
		this.roles = roles;
	}

	public List<AgentDTO> getAgents() {
		return agents;
	}

	public void setAgents(List<AgentDTO> agents) {
		this.agents = agents;
	}

	public static class StatisticsDTO implements Parcelable {
		private int loggedInAgents;
		private int freeAgents;
		private int callsInQueue;



		public int getCallsInQueue() {
			return callsInQueue;
		}

		public int getFreeAgents() {
			return freeAgents;
		}

		public int getLoggedInAgents() {
			return loggedInAgents;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.loggedInAgents);
			dest.writeInt(this.freeAgents);
			dest.writeInt(this.callsInQueue);
		}

		public void setCallsInQueue(int callsInQueue) {
			this.callsInQueue = callsInQueue;
		}

		public void setFreeAgents(int freeAgents) {
			this.freeAgents = freeAgents;
		}

		public void setLoggedInAgents(int loggedInAgents) {
			this.loggedInAgents = loggedInAgents;
		}

		public static final Creator<StatisticsDTO> CREATOR =
				new Creator<StatisticsDTO>() {
					@Override
					public StatisticsDTO createFromParcel(Parcel source) {
						return new StatisticsDTO(source);
					}

					@Override
					public StatisticsDTO[] newArray(int size) {
						return new StatisticsDTO[size];
					}
				};

		protected StatisticsDTO(Parcel in) {
			loggedInAgents = in.readInt();
			freeAgents = in.readInt();
			callsInQueue = in.readInt();
		}

		public StatisticsDTO() {
		}
	}

	public static class AgentDTO implements Parcelable {
		private String id, firstName, lastName;
		private boolean loggedIn;
		private int skillLevel;

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		@Override
		public boolean equals(Object agent) {
			if(agent instanceof AgentDTO) {
				AgentDTO a = (AgentDTO)agent;
				if(!TextUtils.equals(this.id,a.getId())) {
					return false;
				}
				if(!TextUtils.equals(this.firstName,a.getFirstName())) {
					return false;
				}
				if(!TextUtils.equals(this.lastName,a.getLastName())) {
					return false;
				}

				if(this.skillLevel != a.getSkillLevel()) {
					return false;
				}
				if(this.loggedIn != a.isLoggedIn()) {
					return false;
				}
				return true;
			}
			return false;
		}

		public String getFirstName() {
			return firstName;
		}
		public String getId() {
			return id;
		}
		public String getLastName() {
			return lastName;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The strings go out as a three-element array and the flag as a one-element boolean
			// array, and the constructor reads them back into arrays of exactly those sizes.
			dest.writeStringArray(new String[] {this.id, this.firstName, this.lastName});
			dest.writeBooleanArray(new boolean[]{this.loggedIn});
			dest.writeInt(this.skillLevel);
		}

		public static final Creator<AgentDTO> CREATOR =
				new Creator<AgentDTO>() {
					@Override
					public AgentDTO createFromParcel(Parcel source) {
						return new AgentDTO(source);
					}

					@Override
					public AgentDTO[] newArray(int size) {
						return new AgentDTO[size];
					}
				};

		public AgentDTO(Parcel in) {
			// readStringArray fills a preallocated array, so its length must equal the three
			// elements that were written.
			String[] data = new String[3];

			in.readStringArray(data);
			// the order needs to be the same as in writeToParcel() method
			this.id = data[0];
			this.firstName = data[1];
			this.lastName = data[2];

			boolean[] bools = new boolean[1];
			// Same rule for the one-element boolean array written in writeToParcel.
			in.readBooleanArray(bools);
			this.loggedIn = bools[0];
			this.skillLevel = in.readInt();
		}

		public AgentDTO() {
		}

		public void setSkillLevel(int skillLevel) {
			this.skillLevel = skillLevel;
		}

		public int getSkillLevel() {
			return skillLevel;
		}

		public boolean isLoggedIn() {
			return loggedIn;
		}

		public void setLoggedIn(boolean loggedIn) {
			this.loggedIn = loggedIn;
		}

		/**
		 * Joins the first and last name with a space and skips empty parts, so a lone last name
		 * keeps its leading space: first "" and last "Lee" give " Lee", and both empty give "".
		 */
		public String getDisplayName(){
			String name = "";
			if(!TextUtils.isEmpty(firstName)){
				name += firstName;
			}
			if(!TextUtils.isEmpty(lastName)){
				name += (" " + lastName);
			}
			return name;
		}
	}
}
