// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: the user's call log, kept in the user's own binder.
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserCallLogsInteractor {
    public interface OnUserCallLogCallback {
        void onUserCallLogsCreated(List<UserCallLog> logs);

        void onUserCallLogsUpdated(List<UserCallLog> logs);

        void onUserCallLogsDeleted(List<UserCallLog> logs);
    }

    public static class CallLogParam {
        public int callStatus;
        public int callType;
        public int clientType;
        public String meetId;
        public String meetBinderId;
        public String peerSipAddress;
    }

    private final MxBinderSdk sdk = SdkFactory.getBinderSdk();
    private UserObject user;
    private OnUserCallLogCallback callback;
    private final MxBinderSdk.OnItemsChangedListener listener = new MxBinderSdk.OnItemsChangedListener() {
        @Override
        public void onItemsChanged(String objectId, List<String> created, List<String> updated) {
            if (callback != null && user != null && objectId.equals(user.getObjectId())) {
                List<UserCallLog> createdLogs = logs(created);
                List<UserCallLog> updatedLogs = logs(updated);
                if (!createdLogs.isEmpty()) {
                    callback.onUserCallLogsCreated(createdLogs);
                }
                if (!updatedLogs.isEmpty()) {
                    callback.onUserCallLogsUpdated(updatedLogs);
                }
            }
        }
    };

    public void init(UserObject user, OnUserCallLogCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    /** Tells the callback of each call log created or changed from now on; answers with the log so far. */
    public void subscribeCallLogs(Interactor.Callback<List<UserCallLog>> callback) {
        sdk.addListener(listener);
        JSONArray ids = sdk.item(user.getObjectId(), user.getObjectId()).optJSONArray("call_logs");
        List<String> all = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            all.add(ids.optString(i));
        }
        callback.onCompleted(logs(all));
    }

    public void createCallLog(CallLogParam param, Interactor.Callback<UserCallLog> callback) {
        JSONObject log = new JSONObject();
        try {
            log.put("call_status", param.callStatus).put("call_type", param.callType).put("client_type", param.clientType)
                    .put("meet_id", param.meetId).put("meet_binder_id", param.meetBinderId)
                    .put("peer_sip_address", param.peerSipAddress).put("caller_id", sdk.getUserId());
        } catch (JSONException e) {
            callback.onError(400, e.getMessage());
            return;
        }
        String id = sdk.createItem(sdk.getUserId(), "call_logs", log);
        callback.onCompleted(log(sdk.getUserId(), id));
    }

    public void updateCallLog(UserCallLog log, int callStatus, Interactor.Callback<Void> callback) {
        sdk.updateItem(log.getObjectId(), log.getId(), "call_status", callStatus);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void cleanup() {
        sdk.removeListener(listener);
        callback = null;
    }

    /** The remote side of a call over a meet: a peer calls the user, who is rung through the call log. */
    public static UserCallLog simulateIncomingCall(String peerSipAddress) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        JSONObject log = new JSONObject();
        try {
            log.put("call_status", 100).put("call_type", 20).put("caller_id", peerSipAddress)
                    .put("peer_sip_address", peerSipAddress)
                    .put("meet_id", com.belrazo.binder.ui.meet.LiveMeetManager.getInst().createMeet(peerSipAddress));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return log(sdk.getUserId(), sdk.createItem(sdk.getUserId(), "call_logs", log));
    }

    /** The call logs among items of the user's binder. */
    private List<UserCallLog> logs(List<String> ids) {
        List<UserCallLog> logs = new ArrayList<>();
        for (String id : ids) {
            if (sdk.item(user.getObjectId(), id).has("call_type")) {
                logs.add(log(user.getObjectId(), id));
            }
        }
        return logs;
    }

    private static UserCallLog log(String objectId, String id) {
        UserCallLog log = new UserCallLog();
        log.setObjectId(objectId);
        log.setId(id);
        return log;
    }
}
