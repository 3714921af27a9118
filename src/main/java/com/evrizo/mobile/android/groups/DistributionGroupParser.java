/*
 * Turns group JSON from the server into DistributionGroup objects. parseGroups accepts a top-level
 * object holding "groups", either directly or wrapped in "acdAttendantGroups", and hands each
 * element to parseGroup as a string. parseGroup fills the flags, statistics, roles and agents,
 * using defaults for missing keys. Unparseable JSON text does not throw: parseGroups returns an
 * empty list and parseGroup returns a bare DistributionGroup.
 */
package com.evrizo.mobile.android.groups;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributionGroupParser {
	/**
	 * These are JSON key names shared by all parse methods; "type" names both the group type and
	 * each role's name, and "isLoggedIn" is used for both groups and agents.
	 */
	private String   acdAttendantGroupsKey = "acdAttendantGroups",
			groupsKey = "groups",
			idKey = "id",
			nameKey = "name",
			typeKey = "type",
			domainKey = "domain",
			isLoggedInKey = "isLoggedIn",
			isNightModeKey = "isNightMode",
			 statisticKey = "statistic",
			 numberOfLoggedInAgentsKey = "numberOfLoggedInAgents",
			 numberOfFreeAgentsKey = "numberOfFreeAgents",
			 numberOfCallsInQueueKey = "numberOfCallsInQueue",
			 rolesKey = "roles",
			 agentsKey = "agents",
			 firstNameKey = "firstName",
			 lastNameKey = "lastName",
			 skillLevelKey = "skillLevel";


	public List<DistributionGroup> parseGroups(String jsonString) throws JSONException {
		List<DistributionGroup> groups = new ArrayList<>();
		JSONObject obj = null;
		try {
            obj = new JSONObject(jsonString);
        } catch (JSONException e) {
		    return groups;
        }

		// The wrapper is optional: without "acdAttendantGroups", the top-level object itself is
		// searched for "groups".
		JSONObject groupsObj = obj.optJSONObject(acdAttendantGroupsKey);
		if(groupsObj == null){
			groupsObj = obj;
		}
		JSONArray array = groupsObj.optJSONArray(groupsKey);
		if(array != null){
			for(int i = 0; i < array.length();i++){
				JSONObject groupObj = array.optJSONObject(i);
				// Each element is serialized back to text and parsed again by parseGroup.
				DistributionGroup group = parseGroup(groupObj.toString());
				groups.add(group);
			}
		}
		return groups;
	}



	public DistributionGroup parseGroup(String jsonString) throws JSONException{
	    JSONObject obj = null;
        try {
            obj = new JSONObject(jsonString);
        } catch (JSONException e) {

        }
        DistributionGroup groupDTO = new DistributionGroup();

        // obj is null only when the text failed to parse; the group then keeps Java defaults (id
        // 0, null name) rather than the -1 and "" used for missing keys.
        if (obj != null) {
            groupDTO.setId(obj.optInt(idKey, -1));
            groupDTO.setName(obj.optString(nameKey, ""));
            groupDTO.setType(obj.optString(typeKey, ""));
            groupDTO.setDomain(obj.optString(domainKey, ""));
            groupDTO.setLoggedIn(obj.optBoolean(isLoggedInKey, false));
            groupDTO.setNightMode(obj.optBoolean(isNightModeKey, false));

            JSONObject statisticsObj = obj.optJSONObject(statisticKey);
            if(statisticsObj != null){
                DistributionGroup.StatisticsDTO statisticsDTO = new DistributionGroup.StatisticsDTO();
                statisticsDTO.setLoggedInAgents(statisticsObj.optInt(numberOfLoggedInAgentsKey, -1));
                statisticsDTO.setFreeAgents(statisticsObj.optInt(numberOfFreeAgentsKey, -1));
                statisticsDTO.setCallsInQueue(statisticsObj.optInt(numberOfCallsInQueueKey, -1));
                groupDTO.setStatistics(statisticsDTO);
            }

            // roles and agents may each be an array or a single object: a single object becomes a
            // one-element list, and a missing key gives an empty list.
            JSONArray rolesArray = obj.optJSONArray(rolesKey);
            List<DistributionGroup.RoleDTO> roles = new ArrayList<>();
            if(rolesArray != null){
                for(int i = 0;i < rolesArray.length(); i++){
                    // getJSONObject throws JSONException for an element that is not an object, and
                    // parseGroup passes that exception on to its caller.
                    JSONObject roleObj = rolesArray.getJSONObject(i);
                    if(roleObj != null){
                        DistributionGroup.RoleDTO roleDTO = new DistributionGroup.RoleDTO();
                        // The role name comes from the role's "type" key, so {"type":"Agent"}
                        // passes isAgentInGroup after lowercasing.
                        roleDTO.setName(roleObj.optString(typeKey, ""));
                        roles.add(roleDTO);
                    }
                }
                groupDTO.setRoles(roles);
            }else{
                JSONObject roleObj = obj.optJSONObject(rolesKey);
			    if(roleObj != null){
                    DistributionGroup.RoleDTO roleDTO = new DistributionGroup.RoleDTO();
                    roleDTO.setName(roleObj.optString(typeKey, ""));
                    roles.add(roleDTO);
                }
                groupDTO.setRoles(roles);
            }

            JSONArray agentsArray = obj.optJSONArray(agentsKey);
            List<DistributionGroup.AgentDTO> agents = new ArrayList<DistributionGroup.AgentDTO>();
            if(agentsArray != null){
                for(int i = 0;i < agentsArray.length(); i++){
                    JSONObject agentObj = agentsArray.getJSONObject(i);
                    if(agentObj != null){
                        DistributionGroup.AgentDTO agentDTO =  parseAgent(agentObj);
                        agents.add(agentDTO);
                    }
                }
            }else{
                JSONObject agentObj = obj.optJSONObject(agentsKey);
			    if(agentObj != null){
                    DistributionGroup.AgentDTO agentDTO =  parseAgent(agentObj);
                    agents.add(agentDTO);
                }
            }
            groupDTO.setAgents(agents);
        }

        return groupDTO;
	}

	/**
	 * Missing keys become "" for id and names, -1 for skillLevel and false for the login flag.
	 */
	private DistributionGroup.AgentDTO parseAgent(JSONObject obj){
		DistributionGroup.AgentDTO agentDTO = new DistributionGroup.AgentDTO();
		agentDTO.setId(obj.optString(idKey, ""));
		agentDTO.setFirstName(obj.optString(firstNameKey, ""));
		agentDTO.setLastName(obj.optString(lastNameKey, ""));
		agentDTO.setSkillLevel(obj.optInt(skillLevelKey, -1));
		agentDTO.setLoggedIn(obj.optBoolean(isLoggedInKey, false));
		return agentDTO;
	}
}
