/*
 * Routes outgoing calls and tracks the VoIP engine's calls. placeCall takes one of three paths:
 * emergency numbers go to the system phone app, VoIP calls go through the engine when tryPlaceCall
 * accepts them, and any other call becomes a native call or opens the callback-call screen,
 * depending on the CallSetup preference and connectivity. Actions that need the phone permission
 * (dialing, hanging up, transferring) are parked in callState along with pendingNumber and
 * pendingTransfer, and handleCallState runs the parked action once and clears it. Through its
 * engine listener callbacks the class keeps a list of calls plus a current and an active call, and
 * passes call-created and call-terminated intents to registered listeners.
 */
package com.evrizo.mobile.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallOperationResultListener;
import com.evrizo.engine.sdk.CallServiceListener;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.ui.CallbackCallActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single shared instance holds the call list and the deferred-action state, so every caller sees
 * the same calls.
 */
public class CallManager implements CallServiceListener, CallStateListener {

	private static CallManager instance;
	private final String logTag = CallManager.class.getSimpleName();
	// Number held back until the phone permission is granted
	private String pendingNumber = null;
	/**
	 * The action waiting for the phone permission. It is null when nothing is parked.
	 */
	private CallState callState = null;
	// Transfer held back until the phone permission is granted,
	// and the listener told once it has been dialed
	private AppPreferences.TransferType pendingTransfer = null;
	/**
	 * Set only by transferCall, together with pendingTransfer. handleCallState calls it without a
	 * null check, relying on that pairing.
	 */
	private CallTransferManager.TransferResultCallback transferListener = null;
	// The engine's calls, tracked as the engine's call listener; current is the call the call
	// controls act on, active the one chosen among two calls on the call screen
	private final List<Call> calls = new ArrayList<>();
	private Call currentCall = null;
	private Call activeCall = null;
	/**
	 * A copy-on-write list lets listeners be added while a notification loop runs, without a
	 * ConcurrentModificationException.
	 */
	private final List<CallIntentListener> intentListeners = new CopyOnWriteArrayList<>();

	public static CallManager getInstance() {
		// Created lazily on first use.
		if (instance == null) {
			instance = new CallManager();
		}
		return instance;
	}

	private CallManager() {
	}

	public void placeCall(String number, Context context, String contactId,
			ContactDTO contactDTO) {
		// A null or empty number does nothing.
		if (TextUtils.isEmpty(number)) {
			return;
		}
		// Emergency numbers never go through VoIP or the callback screen. With permission,
		// ACTION_CALL dials directly. Without it, ACTION_DIAL only opens the dialer with the
		// number filled in, and the user must press call.
		if (isEmergencyNumber(number)) {
			pendingNumber = number;
			if (PermissionsHandler.getInstance().hasPhonePermissions(context)) {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(callIntent);
			} else {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(callIntent);
			}
			return;
		}
		// Returns true once the engine has accepted the call for VoIP. The engine then owns the
		// call and nothing more is done here.
		if (tryPlaceCall(number, context)) {
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			// CallSetup defaults to direct. Any other value picks the callback flow, but only
			// while a network is connected.
			boolean isDirect = AppPreferences.getInstance()
					.getString(AppPreferences.PrefKey.CallSetup, "direct")
					.equals("direct");
			// A native call is used either when the setup is direct or when there is no connected
			// network, because the callback flow needs the network. For example, with setup
			// callback and flight mode on, activeNetworkInfo is null and the number is dialed
			// natively.
			if (isDirect || (activeNetworkInfo == null || !activeNetworkInfo
					.isConnected())) {
				pendingNumber = number;
				isDirect = AppPreferences.getInstance()
						.getString(AppPreferences.PrefKey.CallSetup,
								"direct").equals("direct");
				if (!isDirect && activeNetworkInfo != null) {
					activeNetworkInfo.isConnected();
				}
				if (PermissionsHandler.getInstance()
						.hasPhonePermissions(context)) {
					// The AUTO_POPUP_UI broadcast is sent before the permission check, so it goes
					// out even when the call is not started.
					Intent newIntent = new Intent("AUTO_POPUP_UI");
					context.sendBroadcast(newIntent);
					// ACTION_CALL needs CALL_PHONE specifically. If that permission is not
					// granted, the method returns without dialing and the parked state is left as
					// it was.
					if (ContextCompat.checkSelfPermission(context,
							Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					context.startActivity(
							new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
					// The number has been dialed, so no deferred action may replay it later.
					clearCallState();
				} else {
					// A permission request needs an activity. From any other context nothing is
					// requested or dialed, although pendingNumber stays set.
					if (context instanceof AppCompatActivity) {
						// mark global state info
						PermissionsHandler.getInstance()
								.setPermissionRequested(context,
										PermissionsHandler.PermissionType.Phone,
										false);
						// Parks the dial so handleCallState calls dialPendingNumber once the
						// permission flow comes back to the activity.
						setCallState(CallState.INIT_CALL);
						PermissionsHandler.getInstance().requestPhonePermissions(
								(AppCompatActivity) context);
					}
				}
			} else {
				// The callback screen gets the number through the intent extras, so nothing is
				// kept for later.
				pendingNumber = null;
				Intent intent = new Intent(context, CallbackCallActivity.class);
				intent.putExtra("number", number);
				if (!TextUtils.isEmpty(contactId)) {
					intent.putExtra("contact.id", contactId);
				}
				if (contactDTO != null) {
					intent.putExtra("contactDTO", contactDTO.serialize());
				}
				context.startActivity(intent);
			}
		}
	}

	public void handleCallState(AppCompatActivity activity) {
		// The state is cleared afterwards whatever the case, so each parked action runs at most
		// once.
		if (callState != null) {
			switch (callState) {
				case INIT_CALL:
					// dial the number held back for the permission
					dialPendingNumber(activity);
					break;
				case HANGUP_CALL:
					// handle hang up
					endCallReflectively(activity);
					EvrizoAlertsManager.getInstance().dismiss("transfer_cancel");
					break;
				case TRANSFER_CALL:
					// handle transfer call
					if (!TextUtils.isEmpty(pendingNumber)) {
						if (pendingTransfer != null) {
							// Only a transfer parked by transferCall runs here. Success is
							// reported as DTMF right after dialing, without waiting for any
							// result.
							CallTransfer.dialTransfer(activity, pendingNumber,
									pendingTransfer);
							transferListener.onTransferSucceeded(
									CallTransferManager.TransferMethod.DTMF,
									pendingTransfer, null);
						}
					}
					break;
				default:
			}
		}
		clearCallState();
	}

	public boolean hasActiveCalls(Context context) {
		Engine engine = EvrizoApplication.getInstance().getStorage().getEngine();
		// Asks the engine directly rather than the calls list kept here, so it also counts calls
		// this class does not track. The context is not used.
		return engine != null && engine.getCallService() != null && engine.getCallService().getCalls().size() > 0;
	}

	public boolean tryPlaceCall(String number, Context context) {
		boolean result = false;
		// VoIP is tried only when it is not disabled, the engine is logged in, and the network
		// policy is met. The default policy is None, which falls to the default branch and rejects
		// VoIP, so placeCall takes its fallback.
		if (!AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.VoipDisabled, false)) {
			Engine engine = EvrizoApplication.getInstance().getStorage().getEngine();
			if (engine != null && engine.isLoggedIn()) {
				NetworkService.NetworkPolicy policy = NetworkService.NetworkPolicy.fromInt(AppPreferences.getInstance().getInt(AppPreferences.PrefKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue()));
				// WifiOnly needs Wi-Fi, and WifiAndMobile needs Wi-Fi or mobile data. For example,
				// under WifiOnly on mobile data alone the result is false.
				switch (policy) {
					case WifiOnly:
						if (AppUtils.isWifiConnected(context)) {
							result = true;
						}
						break;
					case WifiAndMobile:
						if (AppUtils.isWifiConnected(context) || AppUtils.isMobileConnected(context)) {
							result = true;
						}
						break;
					default:
						break;
				}
			}
		}
		if (result) {
			// The engine is asked to place a call only while it holds at most one call. The method
			// still returns true when it holds more, so placeCall then does nothing further.
			if (EvrizoApplication.getInstance().getStorage().getEngine().getCallService()
					.getCalls().size() <= 1) {
				EvrizoApplication.getInstance().getStorage().getEngine().getCallService()
						.placeCall(number, "", new CallOperationResultListener() {
							@Override
							public void callOperationFailure(FailureReasons failureReasons) {
								Logger2.info(logTag, "callOperationFailure "
										+ failureReasons.name());
							}

							@Override
							public void callOperationSuccess(Call call) {
								if (call != null) {
									Logger2.info(logTag,
											"callOperationSuccess " + call
													.getUniqueId());
								}
							}
						});
			}
		}
		return result;
	}


	private boolean endCallReflectively(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Reaches the telephony interface through the hidden getITelephony method and calls
			// its endCall. Any exception along the way is logged and turned into false.
			Class telephonyClass = Class.forName(telephonyManager.getClass().getName());
			Method method = telephonyClass.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
			Object telephonyInterface = method.invoke(telephonyManager);
			Class telephonyInterfaceClass = Class.forName(telephonyInterface.getClass().getName());
			Method endCall = telephonyInterfaceClass.getDeclaredMethod("endCall");
			endCall.invoke(telephonyInterface);
			return true;
		} catch (Exception e) {
			Logger2.error("CallTransferManager", "PhoneStateReceiver **" + e.toString());
			return false;
		}
	}

	public void dialPendingNumber(Context context) {
		// Follows the same steps as the direct-call branch of placeCall, but reads the number
		// parked earlier. Nothing happens when no number is parked.
		if (pendingNumber != null) {
			Intent newIntent = new Intent("AUTO_POPUP_UI");
			context.sendBroadcast(newIntent);
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			context.startActivity(
					new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", pendingNumber, null)));
		}
	}

	public void setCallState(CallState callState) {
		this.callState = callState;
	}

	public void clearCallState() {
		this.callState = null;
	}

	public boolean hangUp(AppCompatActivity activity) {
		// With the permission granted, the call ends at once and any parked action is dropped.
		// Otherwise the hang-up is parked for handleCallState and false is returned.
		if (PermissionsHandler.getInstance().hasPhonePermissions(activity)) {
			clearCallState();
			return endCallReflectively(activity);
		} else {
			setCallState(CallState.HANGUP_CALL);
			PermissionsHandler.getInstance().requestPhonePermissions(
					activity);
			return false;
		}
	}

	public boolean transferCall(AppCompatActivity activity, String number,
								AppPreferences.TransferType transferType,
								CallTransferManager.TransferResultCallback transferResultCallback) {
		// With the permission granted, the transfer is dialed at once and nothing is parked, and
		// the result callback is not called on this path. Otherwise the number, transfer type and
		// callback are parked for handleCallState.
		if (PermissionsHandler.getInstance().hasPhonePermissions(activity)) {
			CallTransfer.dialTransfer(activity, number, transferType);
			pendingTransfer = null;
			pendingNumber = null;
			return true;
		} else {
			pendingTransfer = transferType;
			pendingNumber = number;
			transferListener = transferResultCallback;
			setCallState(CallState.TRANSFER_CALL);
			PermissionsHandler.getInstance().requestPhonePermissions(
					activity);
			return false;
		}
	}

	/**
	 * Whether the number is one of the emergency numbers the mobile config stored.
	 */
	public boolean isEmergencyNumber(String number) {
		if (AppPreferences.getInstance().isEmergencyNumber(number)) {
			return true;
		}
		return false;
	}

	/**
	 * Told with action com.evrizo.mobile.android.voipcall (an intent that opens the call screen)
	 * when the engine adds a call, and com.evrizo.mobile.android.terminated once it is gone; both
	 * carry the extra callId.
	 */
	public interface CallIntentListener {
		void onIntentReceived(Intent intent);
	}

	public void addIntentListener(CallIntentListener listener) {
		intentListeners.add(listener);
	}

	private void notifyIntentListeners(Intent intent) {
		// Listeners are called synchronously on the caller's thread, in the order they were added.
		for (CallIntentListener listener : intentListeners) {
			listener.onIntentReceived(intent);
		}
	}

	/**
	 * The first call becomes the current one.
	 */
	@Override
	public void onCallCreated(Call call) {
		// Duplicates are matched by unique id, so an engine reporting the same call twice adds it
		// only once.
		if (!isTrackedCall(call)) {
			calls.add(call);
		}
		// A current call that is no longer tracked is also replaced by the new call.
		if (currentCall == null || !isTrackedCall(currentCall)) {
			currentCall = call;
		}
		Intent intent = new Intent(EvrizoApplication.getInstance(), MainFragmentActivity.class);
		intent.setAction("com.evrizo.mobile.android.voipcall");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("callId", call.getUniqueId());
		notifyIntentListeners(intent);
	}

	/**
	 * When the current call ends, the first remaining call becomes current (none when no call is
	 * left); the listeners are told after that.
	 */
	@Override
	public void onCallTerminated(Call call) {
		// getCallById returns null for an untracked call, and removing null changes nothing.
		calls.remove(getCallById(call.getUniqueId()));
		if (currentCall != null && !isTrackedCall(currentCall)) {
			currentCall = calls.isEmpty() ? null : calls.get(0);
		}
		// Unlike the current call, a terminated active call is not replaced by another call.
		if (activeCall != null && !isTrackedCall(activeCall)) {
			activeCall = null;
		}
		Intent intent = new Intent("com.evrizo.mobile.android.terminated");
		intent.putExtra("callId", call.getUniqueId());
		notifyIntentListeners(intent);
	}

	/**
	 * A call that gets connected (answered, resumed or picked up remotely) becomes the current one.
	 * The call notification follows the current call's state (its text and answer, decline or
	 * hang-up buttons).
	 */
	@Override
	public void onCallStateChanged(Call call, Call.CallStates state) {
		// The tracked instance found by id becomes current, which may be a different object from
		// the call argument.
		if (state == Call.CallStates.Connected && isTrackedCall(call)) {
			currentCall = getCallById(call.getUniqueId());
		}
		// Only the current call's state changes update the notification. Changes on other calls
		// are ignored here.
		if (currentCall != null && TextUtils.equals(currentCall.getUniqueId(), call.getUniqueId())) {
			EvrizoApplication.getInstance().getStorage().showCall(call);
		}
	}

	@Override
	public void onCallDurationChanged(Call call, long oldDuration) {
	}

	@Override
	public void onCallRemotePartyChanged(Call call) {
	}

	public List<Call> getCalls() {
		// Returns a copy, so callers cannot change the tracked list.
		return new ArrayList<>(calls);
	}

	public boolean hasCalls() {
		return !calls.isEmpty();
	}

	public boolean hasMultipleCalls() {
		return calls.size() > 1;
	}

	public Call getCallById(String callId) {
		for (Call call : calls) {
			if (TextUtils.equals(call.getUniqueId(), callId)) {
				return call;
			}
		}
		return null;
	}

	public boolean hasCallWithId(String callId) {
		return getCallById(callId) != null;
	}

	public boolean isTrackedCall(Call call) {
		// A null call counts as untracked.
		return call != null && hasCallWithId(call.getUniqueId());
	}

	public Call getCurrentCall() {
		return currentCall;
	}

	public void setCurrentCall(Call call) {
		currentCall = call;
	}

	public Call getActiveCall() {
		return activeCall;
	}

	public void setActiveCall(Call call) {
		activeCall = call;
	}

	/**
	 * The first call in the Connected state.
	 */
	public Call getConnectedCall() {
		for (Call call : calls) {
			if (isConnected(call)) {
				return call;
			}
		}
		return null;
	}

	public Call getHeldCall() {
		for (Call call : calls) {
			if (isOnHold(call)) {
				return call;
			}
		}
		return null;
	}

	public Call getOutgoingCall() {
		for (Call call : calls) {
			if (isOutgoing(call)) {
				return call;
			}
		}
		return null;
	}

	/**
	 * The first call not answered yet: being placed, or ringing in.
	 */
	public Call getPendingCall() {
		for (Call call : calls) {
			// Calls are checked in tracking order. For example, with an incoming call ringing and
			// an outgoing call dialing, whichever was created first is returned.
			if (isOutgoing(call) || (call.isIncoming() && call.getCallState() == Call.CallStates.Ringing)) {
				return call;
			}
		}
		return null;
	}

	public boolean isConnected(Call call) {
		return call != null && call.getCallState() == Call.CallStates.Connected;
	}

	public boolean isOnHold(Call call) {
		// Both the settled OnHold state and the in-progress Holding state count as held.
		return call != null && (call.getCallState() == Call.CallStates.OnHold
				|| call.getCallState() == Call.CallStates.Holding);
	}

	/**
	 * An outgoing call still being placed.
	 */
	public boolean isOutgoing(Call call) {
		// Only calls that are not incoming count, so an incoming call in Ringing is not outgoing.
		if (call == null || call.isIncoming()) {
			return false;
		}
		switch (call.getCallState()) {
			case Idle:
			case Calling:
			case Connecting:
			case CallingWithEarlyMedia:
			case Ringing:
				return true;
			default:
				return false;
		}
	}

	/**
	 * A call that has been answered and not ended: connected, held, or being held, resumed or
	 * transferred.
	 */
	public boolean isCallActive(Call call) {
		if (call == null) {
			return false;
		}
		switch (call.getCallState()) {
			case Connected:
			case OnHold:
			case Holding:
			case Resuming:
			case RemoteHold:
			case Transferring:
			case BlindTransferring:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Calls being held, resumed or transferred are mid-change.
	 */
	public boolean isCallStable(Call call) {
		// Unlike the other checks, this one needs a non-null call.
		switch (call.getCallState()) {
			case Holding:
			case Resuming:
			case Transferring:
			case BlindTransferring:
				return false;
			default:
				return true;
		}
	}

	/**
	 * Busy while any call is active.
	 */
	public boolean isBusy() {
		for (Call call : calls) {
			if (isCallActive(call)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAnonymous(Call call) {
		// Compares the exact display name, so any other text, including null, counts as not
		// anonymous.
		return "Anonymous".equals(call.getRemotePartyDisplayName());
	}

	/**
	 * Active calls are kept when another call is answered; ringing and outgoing ones are not.
	 */
	public boolean shouldKeepCall(Call call) {
		return isCallActive(call);
	}

	public boolean shouldOfferHangUp(Call call) {
		// Ringing incoming calls are left out, since those are answered or declined rather than
		// hung up.
		return isCallActive(call) || isOutgoing(call);
	}

	/**
	 * Actions parked until the phone permission is granted. handleCallState runs them.
	 */
	private enum CallState {
		INIT_CALL, HANGUP_CALL, TRANSFER_CALL
	}
}
