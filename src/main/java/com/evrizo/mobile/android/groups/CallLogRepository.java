/*
 * Holds the current user's identity and the distribution groups they can see, parses call-log JSON
 * into CallLogItem objects, builds the REST URLs for call-log queries, and answers membership and
 * permission questions about items. It works in one of two modes: a single group with its agent
 * list, set by setGroupData, or a list of groups, set by setGroups. The membership checks pick the
 * single-group branch whenever the groupId field is not -1, and that includes its default of 0
 * before setGroupData runs. setUser must run before the URL builders and the user checks, because
 * they read userName and domain. parseCallLog also stores the summary counters that the count
 * getters return later.
 */
package com.evrizo.mobile.android.groups;

import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogRepository {
    /**
     * Stays -1 until the first parseCallLog; after that it is also -1 whenever the response lacks
     * "hintCount".
     */
    private int hintCount = -1;
    private int missedCount;
    private int forwardedCount;
    private int answeredCount;
    private ArrayList<DistributionGroup> groups = null;
    private ArrayList<AgentDTO> agents = null;
    private String groupName;
    private String domain = null;
    private String userName = null;
    /**
     * Selects the mode: any value other than -1, including the default 0, sends isAgentInGroup and
     * isSupervisorInGroup down their single-group branch.
     */
    private int groupId;

    /**
     * A groupId other than -1 enters single-group mode, while the groups list passed here is still
     * what getGroupName and findGroup search.
     */
    public void setGroupData(int groupId, ArrayList<DistributionGroup> groups, ArrayList<AgentDTO> agentDTOS, String groupName){
        this.groupId = groupId;
        this.groups = groups;
        this.agents = agentDTOS;
        this.groupName = groupName;
    }

    /**
     * The group list wins whenever it is non-null, so an id missing from the list returns null
     * even if it equals this.groupId; the stored groupName is used only when there is no list at
     * all.
     */
    public String getGroupName(int groupId){
        String name = null;
        if(groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                DistributionGroup group = groups.get(i);
                if (group.getId() == groupId) {
                    name = group.getName();
                    break;
                }
            }
        }else{
            if (groupId == this.groupId){
                name = groupName;
            }
        }
        return name;
    }

    /**
     * In single-group mode the argument is not consulted: the user is an agent when
     * getUserAddress() equals an agent id in the stored list. With groupId -1, the named group is
     * looked up in the list and its roles are checked for "agent", ignoring case. Any other path
     * returns false.
     */
    public boolean isAgentInGroup(int groupId){
        boolean ret = false;
        if(this.groupId != -1){
            if(agents != null){
                for(AgentDTO agent : agents){
                    String agentAddr = agent.getId();
                    if(agentAddr.equals(getUserAddress())){
                        ret = true;
                        break;
                    }
                }
            }
        }else
	        if(groups != null) {
		        DistributionGroup group = findGroup(groupId);
		        if (group != null) {
			        List<DistributionGroup.RoleDTO> roles = group.getRoles();

			        for (DistributionGroup.RoleDTO role : roles) {
				        if ("agent".equals(role.getName().toLowerCase())) {
					        ret = true;
					        break;
				        }
			        }
		        }
	        }
        return ret;
    }

    /**
     * Single-group mode yields true for any argument; otherwise the named group must carry a role
     * whose lowercased name is "supervisor".
     */
    public boolean isSupervisorInGroup(int groupId){
        boolean ret = false;
        if(this.groupId != -1){
            ret = true;
        }else
	        if(groups != null){
		        DistributionGroup group = findGroup(groupId);
		        if(group != null) {
			        List<DistributionGroup.RoleDTO> roles = group.getRoles();

			        for(DistributionGroup.RoleDTO role : roles){
				        if("supervisor".equals(role.getName().toLowerCase())){
					        ret = true;
					        break;
				        }
			        }
		        }
	        }

        return ret;
    }

    public void setGroups(ArrayList<DistributionGroup> groups){
        this.groups = groups;
    }

    /**
     * Returns null for null input, and otherwise a list that is empty when "callLogItem" is
     * missing. Each counter falls back to -1 when its key is absent, which overwrites the value
     * from the previous call. An element that is not a JSON object has its stack trace printed and
     * is skipped, so the list can be shorter than the array.
     */
    public ArrayList<CallLogItem> parseCallLog(JSONObject json){
        ArrayList<CallLogItem> result = null;
        if(json == null){
            return null;
        }

        json.optString ("generatedAt", null);
        json.optBoolean("flushCache", false);
        hintCount = json.optInt("hintCount", -1);
        answeredCount = json.optInt("callCountAnswered", -1);
        forwardedCount = json.optInt("callCountForwarded", -1);
        missedCount = json.optInt("callCountMissed", -1);

        result = new ArrayList<CallLogItem>();
        JSONArray callLogItemArray = json.optJSONArray("callLogItem");

        if(callLogItemArray != null){
            for(int i = 0; i < callLogItemArray.length(); i++){
                try {
                    JSONObject callLogItemElementJSON = callLogItemArray.getJSONObject(i);
                    CallLogItem callLogItem = parseCallLogItem(callLogItemElementJSON);
                    result.add(callLogItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Builds one item and fills absent keys with defaults: -1 for the ids and callCount, 0 for the
     * durations, false for noteIncluded, and null for the strings and for the nested agent,
     * forwardedTo and handledStatus objects.
     */
    public CallLogItem parseCallLogItem(JSONObject json){
        CallLogItem result = null;

        if(json != null) {
            result = new CallLogItem();

            result.setItemId(json.optLong("itemId", -1));
            result.setGroupId(json.optInt("groupId", -1));
            result.setCallCount(json.optInt("callCount", -1));

            // optString with no fallback returns "" for a missing key, so the empty check turns
            // absence into a null type instead of calling fromString.
            String type = json.optString("itemType");
            CallLogItem.CallLogItemType itemType = (type != null && !type.isEmpty()) ? CallLogItem.CallLogItemType.fromString(type) : null;

            result.setItemType(itemType);

            String reason = json.optString("forwardReason");

            CallLogItem.ForwardReason forwardReason = (reason != null && !reason.isEmpty()) ? CallLogItem.ForwardReason.fromString(reason) : null;

            result.setForwardReason(forwardReason);

            result.setStartTime(json.optString("startTime", null));
            result.setCallDuration(json.optInt("callDuration", 0));
            result.setQueueDuration(json.optInt("queueDuration", 0));
            result.setCallMetaData(json.optString ("callMetaData", null));
            result.setDiversionNumber(json.optString ("diversionNumber", null));
            result.setCallerNumber(json.optString ("callerNumber", null));
            result.setNoteIncluded(json.optBoolean("noteIncluded", false));

            CallParticipant agent = null;
            JSONObject callParticipantJSON = json.optJSONObject("agent");

            if (callParticipantJSON != null) {
                agent = new CallParticipant();
                agent.setId(callParticipantJSON.optString("id", null));
                agent.setName(callParticipantJSON.optString("name", null));
                agent.setNumber(callParticipantJSON.optString("number", null));
            }

            result.setAgent(agent);

            CallParticipant forwarded = null;
            JSONObject forwardedJSON = json.optJSONObject("forwardedTo");

            if(forwardedJSON != null){
                forwarded = new CallParticipant();
                forwarded.setId(forwardedJSON.optString("id", null));
                forwarded.setName(forwardedJSON.optString("name", null));
                forwarded.setNumber(forwardedJSON.optString("number", null));
                forwarded.setContact (forwardedJSON.optString("contact", null));
            }

            result.setForwardedTo(forwarded);

            HandledStatus handledStatus = null;
            JSONObject handledStatusJSON = json.optJSONObject("handledStatus");

            if(handledStatusJSON != null){
                handledStatus = new HandledStatus();
                String state = handledStatusJSON.optString("state");
                CallLogItem.HandledState handledState = (state != null && !state.isEmpty()) ? CallLogItem.HandledState.fromString(state) : null;

                handledStatus.setState(handledState);

                CallParticipant participant = null;
                JSONObject participantJSON = handledStatusJSON.optJSONObject("agent");

                if(participantJSON != null) {
                    participant = new CallParticipant();
                    // The handling agent's id is read from "userId", not from "id" as for the
                    // top-level agent; isHandledByUser compares this value with the user address.
                    participant.setId(participantJSON.optString("userId", null));
                    participant.setName(participantJSON.optString("name", null));
                    participant.setNumber(participantJSON.optString("number", null));
                }

                String timestamp = handledStatusJSON.optString("timeStamp", null);
                String note = handledStatusJSON.optString("note", null);

                handledStatus.setAgent(participant);
                handledStatus.setTimeStamp(timestamp);
                handledStatus.setNote(note);
            }

            result.setHandledStatus(handledStatus);
        }
        return  result;
    }

    /**
     * Gives true only when the handled status names an agent whose id equals getUserAddress(); a
     * missing item, status or agent gives false.
     */
    public boolean isHandledByUser(CallLogItem item){
        boolean ret = false;
        if(item != null){
            HandledStatus hnd = item.getHandledStatus();
            if(hnd != null){
                CallParticipant agent = hnd.getAgent();
                if(agent != null){
                    if(agent.getId().equals(getUserAddress())){
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Produces <base>/<userName>/calllog[/<groupId>] plus optional callerNumber, itemType,
     * olderThan and limit query parameters. A value of -1 for groupId, olderThanId or limit, or an
     * empty destination, leaves that part out. For example, groupId 7, limit 20, olderThanId -1,
     * no destination and no type filter give .../<userName>/calllog/7?limit=20. Returns null when
     * ApiUris has no base URI.
     */
    public String buildCallLogUrl(int groupId, int limit, long olderThanId, CallLogItem.CallLogItemType logItemTimepe,
                                  boolean accordPeriod, String destination) {
        Uri distGroupUri = ApiUris.distGroupUri();
        if (distGroupUri == null) {
            return null;
        }

        Uri.Builder uriBuilder = distGroupUri.buildUpon();

        uriBuilder.appendPath(userName);
        uriBuilder.appendPath("calllog");

        if (groupId != -1) {
            uriBuilder.appendPath("" + groupId);
        }

        if (!TextUtils.isEmpty(destination)) {
            uriBuilder.appendQueryParameter ("callerNumber", destination);
        }

        // itemType is sent only when accordPeriod is set and a type other than ALL is chosen, and
        // it carries the enum constant's name.
        if (accordPeriod && logItemTimepe != CallLogItem.CallLogItemType.ALL) {
            uriBuilder.appendQueryParameter("itemType", "" + logItemTimepe.name());
        }
        if (olderThanId != -1) {
            uriBuilder.appendQueryParameter("olderThan", "" + olderThanId);
        }
        if (limit != -1) {
            uriBuilder.appendQueryParameter("limit", "" + limit);
        }
        Uri uri = uriBuilder.build();
        String url = uri.toString();
        return url;
    }


    /**
     * Uses the same path and paging scheme as buildCallLogUrl, with an extra "assigned" segment
     * and no caller or type filters.
     */
    public String buildAssignedCallLogUrl(int groupId, int limit, long olderThanId) {
        Uri distGroupUri = ApiUris.distGroupUri();
        if (distGroupUri == null) {
            return null;
        }

        Uri.Builder uriBuilder = distGroupUri.buildUpon();

        uriBuilder.appendPath(userName);
        uriBuilder.appendPath("calllog");
        uriBuilder.appendPath("assigned");

        if (groupId != -1) {
            uriBuilder.appendPath("" + groupId);
        }

        if (olderThanId != -1) {
            uriBuilder.appendQueryParameter("olderThan", "" + olderThanId);
        }
        if (limit != -1) {
            uriBuilder.appendQueryParameter("limit", "" + limit);
        }
        Uri uri = uriBuilder.build();
        String url = uri.toString();
        return url;
    }

    /**
     * Linear search by id; the first match wins, and null means there is no list or no match.
     */
    public DistributionGroup findGroup(int groupId) {
        DistributionGroup group = null;
        if(groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                DistributionGroup candidate = groups.get(i);
                if (candidate.getId() == groupId) {
                    group = candidate;
                    break;
                }
            }
        }
        return group;
    }

    /**
     * Addresses a single item as <base>/<owner or userName>/calllog/<itemId>; fromOwner chooses
     * the owner's segment, and itemId -1 leaves the collection path.
     */
    public String buildItemUrl(long itemId, String owner, boolean fromOwner){
        Uri distGroupUri = ApiUris.distGroupUri();
        if (distGroupUri == null) {
            return null;
        }

        Uri.Builder uriBuilder = distGroupUri.buildUpon();
        if(fromOwner) {
            uriBuilder.appendPath(owner);
        }else{
            uriBuilder.appendPath(userName);
        }
        uriBuilder.appendPath("calllog");

        if (itemId != -1) {
            uriBuilder.appendPath("" + itemId);
        }

        Uri uri = uriBuilder.build();
        String url = uri.toString();
        return url;
    }

    /**
     * Searches the list that is passed in, not the stored agents field, by exact id.
     */
    public AgentDTO findAgent(String agentId, ArrayList<AgentDTO> agents) {
        AgentDTO ret = null;
        if(agents != null) {
            for (AgentDTO agent : agents) {
                String id = agent.getId();
                if (id.equals(agentId)) {
                    ret = agent;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * An item is available when the user is an agent for its group, the item is neither ANSWERED
     * nor FORWARDED, and it has no agent or its agent is the user. For example, an item of another
     * type with no agent in a group where the user is an agent yields true.
     */
    public boolean isAvailableToUser(CallLogItem item){
        boolean ret = false;
        int itemGroupId = item.getGroupId();
        if(isAgentInGroup(itemGroupId)){
            CallLogItem.CallLogItemType typeItem = item.getItemType();
            if(typeItem != CallLogItem.CallLogItemType.ANSWERED && typeItem != CallLogItem.CallLogItemType.FORWARDED){
                CallParticipant agent = item.getAgent();
                if(agent == null || agent.getId().equals(getUserAddress())){
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * domain and userName feed getUserAddress and the first path segment of every URL built here.
     */
    public void setUser(String userId, String domain, String userName, String name) {
        this.domain = domain;
        this.userName = userName;
    }
    /**
     * Returns null unless both parts are non-empty; userName "u1" and domain "d1" give "u1@d1".
     */
    public String getUserAddress(){
        String ret = null;
        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(domain)){
            ret = userName + "@" + domain;
        }
        return ret;
    }

    /**
     * Each counter reflects the last parseCallLog call, where -1 means the response lacked that
     * key.
     */
    public int getHintCount() {
        return hintCount;
    }

    public int getMissedCount() {
        return missedCount;
    }

    public int getForwardedCount() {
        return forwardedCount;
    }

    public int getAnsweredCount() {
        return answeredCount;
    }


    // first level filter by group id
    public ArrayList<AgentDTO> getAgentsForGroup(int groupId) {
        // The stored agents are returned only when groupId matches the single group and is not -1.
        // Otherwise the group list is searched, and the cast requires that group's list to be an
        // ArrayList, which is what the parser and the Parcel constructor produce.
        ArrayList<AgentDTO> list = null;
        if(this.groupId == groupId && this.groupId != -1) {
            if (agents != null) {
                list = agents;
            } else {
                return null;
            }
        }else {
            if (groups != null) {
                for (DistributionGroup group : groups) {
                    if (group.getId() == groupId) {
                        list = (ArrayList<AgentDTO>) group.getAgents();
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Does nothing without an activity or a number; otherwise it hands the number to the shared
     * CallManager to place a call.
     */
    public void openLink(AppCompatActivity activity, String number) {
        if(activity != null && !TextUtils.isEmpty(number)) {
            CallManager.getInstance().placeCall(number, activity, null, null);
        }
    }
}
