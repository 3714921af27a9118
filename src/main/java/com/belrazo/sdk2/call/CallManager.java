/*
 * Keeps one shared manager for calls carried by live meets. It turns call-log events into cached
 * Call objects, raises incoming calls to a listener, and starts, joins or declines calls. In this
 * class, callLogsInteractor is created only by setCallListener with a non-null listener, which
 * also registers this object for call-log events; a null listener tears that down and clears all
 * call state. An outgoing phone call runs startPBXCall, startCallMeet, queryMeetAndLogCall and
 * then call-log creation, while joinCall either starts a new meet or joins the call's meet and
 * then calls bindCallSession; on success both store a MeetCallSession in callSession, which
 * ensureNoCallSession checks before another call may begin. Most success callbacks on these paths
 * first ask tryCancelCall whether the caller's callback was marked canceled.
 */
package com.belrazo.sdk2.call;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.call.CallApi;
import com.belrazo.sdk2.call.CallService;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.MeetCallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves both as the call-log observer passed to callLogsInteractor.init in setCallListener and as
 * the CallService implementation, reached through getInstance.
 */
public class CallManager implements UserCallLogsInteractor.OnUserCallLogCallback, CallService {
    private static final String TAG = "a";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CallManager instance;

    private CallApi.CallListener callListener;

    /**
     * Caches keyed by call id, so repeated created or updated events for one log reuse the same
     * Call object, which equals checks against incomingCall and callSession's call rely on. Logs
     * of call type 20 go in meetCalls and type 10 in sipCalls; both maps are cleared when the
     * listener is set to null.
     */
    private Map<String, Call> meetCalls = new HashMap<>();
    private Map<String, Call> sipCalls = new HashMap<>();

    // The last incoming call.
    private Call incomingCall;
    /**
     * The session of the call now in progress. It is set when a call log is created for an
     * outgoing call or when bindCallSession binds a meet, and reset to null once its call is
     * finalized, when ensureNoCallSession finds its meet no longer in progress, or when the
     * listener is removed.
     */
    MeetCallSession callSession;

    /**
     * Needed by queryMeetAndLogCall to create the outgoing call log; it is null before
     * setCallListener gets a listener and after the listener is cleared.
     */
    UserCallLogsInteractor callLogsInteractor;
    //Call back which is canceled
    private SparseBooleanArray canceledCallbackIds = new SparseBooleanArray();

    /**
     * Caches newly created call logs and offers the first type-20 call among them as incoming if
     * it is still INITIALIZED or RINGING. Type-10 logs are cached here but not put in newCalls, so
     * they raise no event. For example, logs [type 10 ringing, type 20 ringing] cache both, but
     * only the type-20 call reaches handleIncomingCall.
     */
    @Override
    public void onUserCallLogsCreated(List<UserCallLog> logs) {
        // Null or empty input does nothing.
        if (logs == null || logs.isEmpty()) {
            return;
        }

        List<Call> newCalls = new ArrayList<>();
        for (UserCallLog log : logs) {
            if (log != null) {
                int type = log.getCallType();
                if (type == 20) {
                    Call meetCall = meetCalls.get(log.getCallId());
                    // A Call is built from the first log seen for an id; later logs with that id
                    // reuse the cached object rather than replacing it.
                    if (meetCall == null) {
                        meetCall = new Call(log);
                        meetCalls.put(log.getCallId(), meetCall);
                    }

                    newCalls.add(meetCall);

                } else if (type == 10) {
                    Call sipCall = sipCalls.get(log.getCallId());
                    if (sipCall == null) {
                        sipCall = new Call(log);
                        sipCalls.put(log.getCallId(), sipCall);
                    }
                }
            }
        }

        // Only the first call of the batch is examined, so a second ringing call in the same batch
        // is not offered.
        if (!newCalls.isEmpty()) {
            Call newCall = newCalls.get(0);
            Log.i(TAG, "onUserCallLogsCreated: call={}", newCall);
            // Calls already past ringing, such as connected or ended ones, are not treated as
            // incoming.
            if (newCall != null &&
                    (newCall.getCallState() == CallState.INITIALIZED || newCall.getCallState() == CallState.RINGING)) {
                handleIncomingCall(newCall);
            }
        }
    }

    /**
     * Deletions leave the caches, incomingCall and callSession untouched.
     */
    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> logs) {

    }

    /**
     * Applies updated call logs. Each type-10 or type-20 log yields its cached Call, created on
     * first sight. incomingCall is cleared if that call reached a closing state. If it is
     * callSession's call, outgoing state changes are forwarded, a meet this user hosts is left or
     * ended, and callSession is dropped once the call is finalized. All such calls, in log order,
     * then reach the listener in one onCallsUpdated call.
     */
    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> logs) {
        if (logs == null || logs.isEmpty()) {
            return;
        }

        List<Call> newCalls = new ArrayList<>();
        for (UserCallLog log : logs) {
            if (log != null) {
                // call stays null for any other call type, and such logs are skipped below.
                Call call = null;
                int type = log.getCallType();
                if (type == 20) {
                    call = meetCalls.get(log.getCallId());
                    if (call == null) {
                        call = new Call(log);
                        meetCalls.put(log.getCallId(), call);
                    }

                    newCalls.add(call);
                } else if (type == 10) {
                    call = sipCalls.get(log.getCallId());
                    if (call == null) {
                        call = new Call(log);
                        sipCalls.put(log.getCallId(), call);
                    }

                    newCalls.add(call);
                }

                if (call == null) {
                    continue;
                }

                CallState status = call.getCallState();
                // Once the pending incoming call is canceled, declined, unanswered, ended or
                // failed, incomingCall is cleared so handleIncomingCall can accept the next call.
                if (incomingCall != null && incomingCall.equals(call) &&
                        (status == CallState.CANCELED || status == CallState.DECLINED ||
                                status == CallState.NO_ANSWER ||
                                status == CallState.ENDED || status == CallState.FAILED)) {
                    incomingCall = null;
                }

                // Only updates for the call that callSession holds drive notifications and
                // cleanup; updates for other calls just reach the listener.
                boolean isLastCallSession = callSession != null && call.equals(callSession.getCall());

                Log.i(TAG, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, isLastCallSession);
                if (isLastCallSession) {
                    // Send the status notification if there is a last call session we created.
                    if (call.isOutgoing()) {
                        // For outgoing calls, ENDED, DECLINED, CANCELED and NO_ANSWER are each
                        // forwarded to MeetCallSession.notifyCallState with the same state; FAILED
                        // and any other state send nothing.
                        if (status == CallState.ENDED) {
                            MeetCallSession.notifyCallState(call, CallState.ENDED);
                        } else if (status == CallState.DECLINED) {
                            MeetCallSession.notifyCallState(call, CallState.DECLINED);
                        } else if (status == CallState.CANCELED) {
                            MeetCallSession.notifyCallState(call, CallState.CANCELED);
                        } else if (status == CallState.FAILED) {
                            // No notification for a failed call.
                        } else if (status == CallState.NO_ANSWER) {
                            MeetCallSession.notifyCallState(call, CallState.NO_ANSWER);
                        }
                    }

                    // When the call is finalized and this user hosts the live meet,
                    // leaveOrEndMeet(null) closes that meet in the background.
                    if (status.isFinalized() &&
                            LiveMeetManager.getInst().isHost()) {
                        Log.i(TAG, "onUserCallLogsUpdated: end background meet");
                        LiveMeetManager.getInst().leaveOrEndMeet(null);
                    }

                    // Set last call session to null if it is finalized.
                    if (status.isFinalized()) {
                        // Clearing callSession lets ensureNoCallSession and handleIncomingCall
                        // accept a new call.
                        callSession = null;
                    }
                }
            }
        }

        // The listener is called even when newCalls is empty, for instance when every log had
        // another call type.
        if (callListener != null) {
            callListener.onCallsUpdated(newCalls);
        }
    }

    /**
     * Returns true when no call blocks a new one: callSession is null, or its meet is not in
     * progress, in which case the stale session is dropped, along with incomingCall if that was
     * the session's call. Returns false, changing nothing, while the session's meet is in
     * progress. Callers treat false as a refusal of a new outgoing, joined or incoming call.
     */
    private boolean ensureNoCallSession() {
        if (callSession == null) {
            return true;
        }

        // Is there an ongoing meet?
        MeetSession meetSession = callSession.getMeetSession();
        if (meetSession != null && meetSession.getMeet() != null && meetSession.getMeet().isInProgress()) {
            Log.w(TAG, "ensureCallSessionNull: a session is in-progress");
            return false;
        }

        Log.i(TAG, "ensureCallSessionNull: the last call session is invalid");
        // incomingCall is cleared only when it is the stale session's own call, so a different
        // pending incoming call survives.
        if (incomingCall != null && incomingCall.equals(callSession.getCall())) {
            Log.i(TAG, "ensureCallSessionNull: reset last incoming call");
            incomingCall = null;
        }

        callSession = null;
        return true;
    }

    /**
     * Looks up a contact by phone number through ContactsSearchApi and wraps it in a UserImpl;
     * returns null when nothing matches.
     */
    public User getUserByPhoneNum(String phoneNum) {
        UserObject userObject = ContactsSearchApi.getInstance().getContactByPhoneNum(phoneNum);
        if(userObject!=null) {
            return new UserImpl(userObject);
        }else{
            return null;
        }
    }

    /**
     * Remove the canceled ApiCallback
     *
     * @param apiCallback
     */
    private void removeCanceledCallback(ApiCallback<CallSession> apiCallback) {
        // Cancel marks in canceledCallbackIds are keyed by the callback's hashCode, so deleting by
        // the same key removes the mark; a null callback does nothing.
        if (apiCallback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbackIds.delete(apiCallback.hashCode());
        }
    }

    /* Singleton Pattern Begin */
    public static CallManager getInstance() {
        // Double-checked locking: the outer check keeps later calls lock-free, and the inner check
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }

        return instance;
    }
    /* Singleton Pattern End */

    public void rejectCall(Call call, final ApiCallback<Void> apiCallback) {
        // Declines by setting the call's state to DECLINED through
        // MeetCallSession.updateCallState; the optional apiCallback gets null on success or the
        // error code and message.
        Log.i(TAG, "rejectCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        MeetCallSession.updateCallState(call, CallState.DECLINED, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * callback must not be null. The contacts interactor is cleaned up on both success and
     * error. The first contact whose unique id and org id both match is returned,
     * or null if none does.
     */
    public void getContactWithUniqueId(final String uniqueId, final String orgId, final ApiCallback<User> callback) {
        Log.i(TAG, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}", uniqueId, orgId, callback);
        // A fresh interactor is made for each lookup and cleaned up in both callback branches, so
        // it is never reused after a result.
        final UserContactsInteractor contactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        contactsInteractor.init(SdkFactory.getBinderSdk(), null);
        contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> contacts) {
                Log.i(TAG, "getContactWithUniqueId() subscribe contacts success with contact size = {}", contacts.size());
                UserImpl userImpl = null;
                // TextUtils.equals treats two nulls as equal, so a null uniqueId or orgId matches
                // a contact whose field is also null.
                for (UserContact contact : contacts) {
                    if (contact != null && TextUtils.equals(uniqueId, contact.getUniqueId())
                            && TextUtils.equals(orgId, contact.getOrgId())) {
                        userImpl = new UserImpl(contact);
                        break;
                    }
                }
                // Cleanup runs before the callback, so the subscription is released even if the
                // callback throws.
                contactsInteractor.cleanup();
                callback.onCompleted(userImpl);
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "getContactWithUniqueId() subscribe failed with errorCode = {}, errorMsg = {}", i, s);
                contactsInteractor.cleanup();
                callback.onError(i, s);
            }
        });
    }

    /**
     * Synchronous lookup by user id in the contacts that ContactsSearchApi holds; returns null
     * when nothing matches.
     */
    public User getContactByUserId(String userId) {
        UserObject userObject = ContactsSearchApi.getInstance().getContactByUserId(userId);
        if (userObject != null) {
            return new UserImpl(userObject);
        } else {
            return null;
        }
    }

    /**
     * Adds a contact by user id and reports it as a UserImpl. A null or empty userId returns at
     * once without calling the callback, and a success that brings a null contact calls nothing
     * either.
     */
    public void addContact(final String userId, final ApiCallback<User> callback) {
        if (!StringUtils.isEmpty(userId)) {
            ContactsSearchApi.getInstance().addContactWithUserId(userId, new Interactor.Callback<UserContact>() {
                @Override
                public void onCompleted(UserContact userContact) {
                    Log.i(TAG, "addContactWithUserId: completed");
                    if (callback != null && userContact != null) {
                        callback.onCompleted(new UserImpl(userContact));
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * Starts an outgoing phone call. An empty phoneNum throws IllegalArgumentException, a number
     * with no dialable characters returns without calling apiCallback, and an active call session
     * yields error -3000. Otherwise it builds a meet config with isUCCall set and a topic made
     * from the current user's first name, then hands off to startCallMeet.
     */
    public void startPBXCall(final User user, final String phoneNum, final ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "startPBXCall: user={}, number={}", user, phoneNum);

        if (StringUtils.isEmpty(phoneNum)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }

        // Remove the invalid characters.
        final String dialString = phoneNum.replaceAll("[^0-9*#+]", "");
        Log.i(TAG, "startPBXCall: dialString={}", dialString);

        // The strip keeps only digits, *, # and +; for example "+1 (555) 010-2030" becomes
        // "+15550102030", while "abc" becomes empty and ends the call attempt here.
        if (StringUtils.isEmpty(dialString)) {
            Log.w(TAG, "startPBXCall: empty number");
            return;
        }

        // ensureNoCallSession may drop a stale session as a side effect before this check passes.
        if (!ensureNoCallSession()) {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "Existing call session");
            }

            return;
        }

        final MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        UserObject contact = MyProfileInteractorImpl.getInstance().getCurrentUser();
        config.topic = ApplicationDelegate.getString(R.string._s_Call, UserNameUtil.getFirstName(contact));
        config.isUCCall = true;

        LiveMeetManager.getInst().setMeetFlags(true, false);

        // The raw phoneNum is passed on and stripped again in queryMeetAndLogCall. A non-null user
        // must be a UserImpl, or the cast throws ClassCastException.
        startCallMeet(config, user != null ? ((UserImpl) user).getUserObject() : null, phoneNum, apiCallback);
    }

    /**
     * Starts the meet that carries an outgoing call. Progress continues in onAudioAutoJoined,
     * which, unless the callback was canceled, queries the meet and logs the call; onMeetStarted
     * only checks for cancellation. An audio join failure reports the SessionError and leaves or
     * ends the meet, while a failed meet start only reports the error.
     */
    private void startCallMeet(MxSessionProvider.MxSessionConfig config, final UserObject user, final String phoneNum, final ApiCallback<CallSession> apiCallback) {
        LiveMeetManager.OnMeetStartCallback onMeetStartCallback = new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String sessionId) {
                // The call has been canceled.
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        };

        LiveMeetManager.OnAudioAutoJoinCallback onAudioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {

            @Override
            public void onAudioAutoJoined() {
                // The call has been canceled.
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }

                queryMeetAndLogCall(LiveMeetManager.getInst().getMeetId(), user, phoneNum, apiCallback);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError sessionError) {
                if (apiCallback != null) {
                    apiCallback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }

                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };

        LiveMeetManager.getInst().startMeet(config,
                null, false, onMeetStartCallback, onAudioAutoJoinCallback);
    }

    /**
     * Fetches the meet binder for meetId, then creates a call log of type 10 with status 100 whose
     * peer SIP address names the dialed number at the configured gateway. Once the log exists, its
     * cached Call becomes the call of a new MeetCallSession that is stored in callSession and
     * passed to apiCallback. A failure at any step reports the error and leaves or ends the meet.
     */
    private void queryMeetAndLogCall(final String meetId, final UserObject user,
                                     final String phoneNum, final ApiCallback<CallSession> apiCallback) {
        Interactor.Callback<UserBinder> queryMeetCallback = new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder meetBinder) {
                Log.i(TAG, "queryMeet: completed");

                // The call has been canceled.
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }

                // callLogsInteractor is made by setCallListener; without it the call can't be
                // logged, so the caller gets an error and the meet ends.
                if (callLogsInteractor != null) {
                    UserCallLogsInteractor.CallLogParam callLogCreateParam = new UserCallLogsInteractor.CallLogParam();
                    callLogCreateParam.callStatus = 100;
                    callLogCreateParam.callType = 10;
                    callLogCreateParam.clientType = 10;
                    callLogCreateParam.meetId = meetId;
                    callLogCreateParam.meetBinderId = meetBinder.getBinderId();

                    SipConfig sipConfig = SipConfig.build(
                            MyProfileInteractorImpl.getInstance().getSIPConfiguration());
                    Log.i(TAG, "makeUserCallLog: sip address={}", callLogCreateParam.peerSipAddress);

                    final String dialString = phoneNum.replaceAll("[^0-9*#+]", "");
                    Log.i(TAG, "makeUserCallLog: dialString={}", dialString);
                    // The display name is the first name if set, else the last name, and is left
                    // out when both are empty or there is no user. For example, first name F,
                    // dialString "+15550102030" and gateway address G give "\"F\"
                    // <sip:+15550102030@G>".
                    if (user != null) {
                        if (!StringUtils.isEmpty(user.getFirstName())) {
                            callLogCreateParam.peerSipAddress =
                                    String.format("\"%s\" <sip:%s@%s>", user.getFirstName(), dialString, sipConfig.getSipGtwyAddr());

                        } else if (!StringUtils.isEmpty(user.getLastName())) {
                            callLogCreateParam.peerSipAddress =
                                    String.format("\"%s\" <sip:%s@%s>", user.getLastName(), dialString, sipConfig.getSipGtwyAddr());

                        } else {
                            callLogCreateParam.peerSipAddress =
                                    String.format("<sip:%s@%s>", dialString, sipConfig.getSipGtwyAddr());
                        }
                    } else {
                        callLogCreateParam.peerSipAddress =
                                String.format("<sip:%s@%s>", dialString, sipConfig.getSipGtwyAddr());
                    }

                    callLogsInteractor.createCallLog(callLogCreateParam, new Interactor.Callback<UserCallLog>() {
                        @Override
                        public void onCompleted(UserCallLog log) {
                            Log.i(TAG, "createCallLog: completed");

                            // The call has been canceled.
                            if (tryCancelCall(apiCallback, log)) {
                                return;
                            }

                            // The created log's Call goes into sipCalls, reusing any Call already
                            // cached for that id, so later updates for this id reach the same
                            // object that callSession holds.
                            Call call = sipCalls.get(log.getCallId());
                            if (call == null) {
                                call = new Call(log);
                                sipCalls.put(log.getCallId(), call);
                            }
                            MeetSessionImpl meetSession = new MeetSessionImpl(meetBinder);
                            callSession = new MeetCallSession(call, meetSession);
                            if (apiCallback != null) {
                                apiCallback.onCompleted(callSession);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createCallLog: errorCode={}, message={}", errorCode, message);
                            apiCallback.onError(errorCode, message);

                            LiveMeetManager.getInst().leaveOrEndMeet(null);
                        }
                    });
                } else {
                    if (apiCallback != null) {
                        apiCallback.onError(-3001, "No call listener set");
                    }
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, message);
                apiCallback.onError(errorCode, message);

                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };

        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, queryMeetCallback);
    }

    /**
     * Queries the meet binder for meetId and, unless the callback was canceled, stores a new
     * MeetCallSession for call in callSession and hands it to apiCallback. Errors are passed on
     * without leaving the meet.
     */
    private void bindCallSession(final Call call, String meetId, final ApiCallback<CallSession> apiCallback) {
        Interactor.Callback<UserBinder> queryMeetBinderCallback = new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Log.i(TAG, "queryMeet: completed");
                // The call has been canceled.
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }

                MeetSessionImpl meetSession = new MeetSessionImpl(binder);
                callSession = new MeetCallSession(call, meetSession);
                apiCallback.onCompleted(callSession);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.", errorCode, message);
                apiCallback.onError(errorCode, message);
            }
        };

        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, queryMeetBinderCallback);
    }

    /**
     * Answers a call; a null call only logs a warning and calls nothing back. With no meet id, a
     * new meet is started (skipped silently if ensureNoCallSession refuses), the call is moved to
     * CONNECTING with the new meet's ids, and the session is bound. Otherwise the call is moved to
     * CONNECTING, the existing meet is joined, and audio join moves it to CONNECTED. Either path
     * ends in bindCallSession.
     */
    public void joinCall(final Call call, final ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        if (call == null) {
            Log.w(TAG, "joinCall: <call> cannot be null!");
            return;
        }

        LiveMeetManager.getInst().setMeetFlags(true, false);
        // Used only on the join path below, where it hands the joined session id to
        // bindCallSession; onPersonalRoomJoined does nothing.
        final LiveMeetManager.OnMeetJoinCallback meetJoinCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String sessionId) {
                Log.i(TAG, "joinCall() success.");
                // The call has been canceled.
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }

                bindCallSession(call, sessionId, apiCallback);
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMessage) {
                Log.e(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {

            }
        };

        // No meet id means no meet exists for this call yet, so this user starts one.
        if (StringUtils.isEmpty(call.getMeetId())) {
            // Unlike startPBXCall, a blocked start returns without calling apiCallback.
            if (!ensureNoCallSession()) {
                return;
            }

            final MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            String name = MyProfileInteractorImpl.getInstance().getCurrentUser().getName();
            config.topic = ApplicationDelegate.getString(R.string._s_Call, name);
            config.isUCCall = true;

            LiveMeetManager.getInst().setMeetFlags(true, false);
            LiveMeetManager.getInst().startMeet(config, null, false,
                    new LiveMeetManager.OnMeetStartCallback() {
                        @Override
                        public void onMeetStarted(String sessionId) {
                            Log.i(TAG, "joinCall() success.");
                            // The call has been canceled.
                            if (tryCancelCall(apiCallback, null)) {
                                return;
                            }

                            // Records the new meet's id and binder id on the call before binding,
                            // with no result callback.
                            MeetCallSession.updateCallStateWithMeet(call, CallState.CONNECTING,
                                    LiveMeetManager.getInst().getMeetId(),
                                    LiveMeetManager.getInst().getMeetBinderId(), null);
                            bindCallSession(call, sessionId, apiCallback);

                        }

                        @Override
                        public void onMeetStartFailed(int errCode, String errMsg) {
                            Log.i(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                            if (apiCallback != null) {
                                apiCallback.onError(errCode, errMsg);
                            }
                        }
                    }, new LiveMeetManager.OnAudioAutoJoinCallback() {
                        // On this path audio join only checks for cancellation, because the
                        // session is already bound from onMeetStarted.
                        @Override
                        public void onAudioAutoJoined() {
                            Log.i(TAG, "onAudioAutoJoined");
                            // The call has been canceled.
                            tryCancelCall(apiCallback, null);
                        }

                        @Override
                        public void onAudioAutoJoinFailed(SessionError sessionError) {
                            Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}",
                                    sessionError.getErrorCode(), sessionError.getErrorMessage());
                            // An audio failure marks the call FAILED and leaves or ends the meet;
                            // apiCallback is not told on this path.
                            MeetCallSession.updateCallState(call, CallState.FAILED, null);

                            LiveMeetManager.getInst().leaveOrEndMeet(null);
                        }
                    });
        } else {
            final LiveMeetManager.OnAudioAutoJoinCallback autoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {

                @Override
                public void onAudioAutoJoined() {
                    Log.i(TAG, "onAudioAutoJoined");
                    // The call has been canceled.
                    if (tryCancelCall(apiCallback, null)) {
                        return;
                    }

                    // The meet id is checked again before the call is marked CONNECTED; success
                    // needs no action, while a failed update reports to apiCallback and leaves or
                    // ends the meet.
                    if (!StringUtils.isEmpty(call.getMeetId())) {
                        MeetCallSession.updateCallState(call, CallState.CONNECTED,
                                new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void param) {
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        if (apiCallback != null) {
                                            apiCallback.onError(errorCode, message);
                                        }

                                        LiveMeetManager.getInst().leaveOrEndMeet(null);
                                    }
                                });
                    }
                }

                @Override
                public void onAudioAutoJoinFailed(SessionError sessionError) {
                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}",
                            sessionError.getErrorCode(), sessionError.getErrorMessage());
                    MeetCallSession.updateCallState(call, CallState.FAILED, null);

                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            };

            // The meet is joined only after the CONNECTING update succeeds; if that update fails,
            // the meet is never joined and apiCallback gets the error.
            MeetCallSession.updateCallState(call, CallState.CONNECTING, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void param) {
                    LiveMeetManager.getInst().joinMeet(call.getMeetId(), false, meetJoinCallback, autoJoinCallback);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * Returns true when apiCallback was marked canceled, after undoing the work done so far: an
     * already created call log is updated with status 200, the live meet is left or ended, and the
     * mark is removed so the check fires once per callback. Returns false otherwise, changing
     * nothing. Callers do no further work after true.
     */
    private boolean tryCancelCall(ApiCallback<CallSession> apiCallback, final UserCallLog log) {
        if (isCallCanceled(apiCallback)) {
            Log.i(TAG, "tryCancelCall: cancel -> {}", apiCallback);
            if (log != null) {
                Log.i(TAG, "tryCancelCall: update call status to CANCELED. calllog={}", log);
                // A fresh interactor is made here instead of using the field, so the update runs
                // even when callLogsInteractor is null; its result is only logged.
                UserCallLogsInteractor callLogsInteractor =
                        InteractorFactory.getInstance().makeUserCallLogsInteractor();
                callLogsInteractor.updateCallLog(log, 200, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "tryCancelCall: completed");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "tryCancelCall: errorCode={}, message={}", errorCode, message);
                    }
                });

            }

            LiveMeetManager.getInst().leaveOrEndMeet(null);
            removeCanceledCallback(apiCallback);
            return true;
        }

        return false;
    }

    /**
     * Looks up apiCallback.hashCode() in canceledCallbackIds; a null callback or an absent key
     * counts as not canceled, and two callbacks with equal hash codes share one mark.
     */
    private boolean isCallCanceled(ApiCallback<CallSession> apiCallback) {
        if(apiCallback != null && canceledCallbackIds.get(apiCallback.hashCode())) {
            return true;
        }
        return false;
    }

    /**
     * Sets the call listener; a null listener stops watching the call logs and clears the call state.
     *
     * @param listener
     */
    public void setCallListener(CallApi.CallListener listener) {
        // Stored first so that the call-log handlers above, which read callListener, see the new
        // listener.
        this.callListener = listener;
        if (listener != null) {
            // Load my contacts.
            ContactsSearchApi.getInstance().initialize();

            // Any previous interactor is cleaned up before a new one replaces it, so only the
            // newest interactor is kept.
            if (callLogsInteractor != null) {
                callLogsInteractor.cleanup();
            }
            callLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            // Registers this object as the observer for created, deleted and updated call logs.
            callLogsInteractor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), this);
            callLogsInteractor.subscribeCallLogs(new Interactor.Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> userCallLogs) {
                    // Nothing to do.
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeCallLogs: errorCode={}, message={}", errorCode, message);
                }
            });

        } else {
            // Cleanup contacts.
            ContactsSearchApi.getInstance().cleanup();

            // Clearing both call references and both caches means a later listener starts with no
            // known calls.
            callSession = null;
            incomingCall = null;
            meetCalls.clear();
            sipCalls.clear();

            if (callLogsInteractor != null) {
                callLogsInteractor.cleanup();
                callLogsInteractor = null;
            }
        }
    }

    /**
     * Offers a call to the listener as incoming. It is ignored when ensureNoCallSession refuses, a
     * meet is in progress, or another incoming call is already pending. Otherwise it becomes
     * incomingCall and its state is set to RINGING; the listener gets it on success, and also on
     * error if the call already reads RINGING.
     */
    private void handleIncomingCall(final Call call) {
        Log.i(TAG, "handleIncomingCall: begin");
        if (!ensureNoCallSession() || LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "handleIncomingCall: already in a call/meet!");
            return;
        }

        if (incomingCall == null) {
            Log.i(TAG, "handleIncomingCall: received a new call");
            // Set before the asynchronous update, so a second incoming call arriving meanwhile is
            // turned away as existing.
            incomingCall = call;
            MeetCallSession.updateCallState(call, CallState.RINGING, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void param) {
                    Log.i(TAG, "handleIncomingCall: completed");
                    if (callListener != null) {
                        callListener.onCallsReceived(Arrays.asList(call));
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "handleIncomingCall: errorCode={}, message={}", errorCode, message);
                    // An update error is tolerated when the call already reads RINGING, so the
                    // listener is still told.
                    if (call != null && call.getCallState() == CallState.RINGING) {
                        Log.i(TAG, "handleIncomingCall: already in ring");
                        if (callListener != null) {
                            callListener.onCallsReceived(Arrays.asList(call));
                        }
                    }
                }
            });
        } else {
            Log.w(TAG, "handleIncomingCall: call existing");
        }
        Log.i(TAG, "handleIncomingCall: end");
    }

}
