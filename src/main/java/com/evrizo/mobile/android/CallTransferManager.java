/*
 * Starts a call transfer by one of two routes, HTTP through TransferService or DTMF through
 * CallManager, and tracks whether a transfer is running in a static flag that registered listeners
 * are told about. The HTTP route is used when that feature is enabled and the network is fast;
 * otherwise the DTMF route is used if a transfer prefix is set. The transfer type comes from a
 * stored preference or from a dialog, and startTransfer leads to performTransfer. On the HTTP
 * route, TransferCallback receives the result and posts a TransferNotifier. For attended
 * transfers, the notifier shows a cancellable alert and polls every 5 seconds until the service
 * reports the transfer disabled or the user acts on the alert.
 */
package com.evrizo.mobile.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.logging.Logger2;

import java.util.HashSet;
import java.util.Iterator;

public class CallTransferManager {

	/**
	 * Each notifyListeners call gives every listener exactly one of these two calls, chosen by the
	 * current flag.
	 */
	public static interface TransferListener {
		void onTransferActive();
		void onTransferInactive();
	}
	
	/**
	 * On the HTTP route, success carries the ticket id returned by the service; on the DTMF route
	 * it carries null. Failures are reported only from the HTTP route.
	 */
	public static interface TransferResultCallback {
		void onTransferSucceeded(TransferMethod transferMethod, AppPreferences.TransferType attendedTransfer, String mTicketId);
		void onTransferFailed(TransferMethod transferMethod, int reason, String message);
	}

	/**
	 * Created on first addListener; while it is null, notifyListeners does nothing.
	 */
	private static HashSet<TransferListener> listeners;

	private static Handler handler;
	
	/**
	 * Keeps rescheduling itself every 5000 ms while the service reports the transfer enabled, and
	 * also after an error. Only a disabled result or stopStatusPolling ends the loop.
	 */
	private static Runnable statusPoller = new Runnable() {
		public void run() {

			TransferService.getInstance().checkTransferEnabled(new TransferService.BooleanCallback() {
				@Override
				public void onResult(boolean isenabled) {
					// Set before resetTransfer so listeners reading isTransferring see the new
					// value.
					transferring = isenabled;
					if (!isenabled) {
						EvrizoAlertsManager.getInstance().dismiss("transfer_cancel");
						resetTransfer();
					} else {
						handler.postDelayed(statusPoller, 5000);
					}
				}

				@Override
				public void onError(int error, String message) {
					handler.postDelayed(statusPoller, 5000);
				}
			});
		}
	};
	
	/**
	 * Set true just before an HTTP request. Cleared by a disabled poll result, blind completion,
	 * an alert action, an HTTP error or clearTransferFlag.
	 */
	static boolean transferring = false;
	
	static void stopStatusPolling() {
		cancelStatusPoll();
	}

	static void startStatusPolling() {
		scheduleStatusPoll();
	}
	private static void cancelStatusPoll() {
		if (handler != null) {
			handler.removeCallbacks(statusPoller);
		}
	}
	
	private static void scheduleStatusPoll() {
		if (handler == null) {
			// Handler() binds to the Looper of the calling thread, so the first poll must be
			// scheduled from a thread that has one.
			handler = new Handler();
		}
		// Calling this twice queues two runs of the poller; removeCallbacks in cancelStatusPoll
		// drops every pending post of it.
		handler.postDelayed(statusPoller, 5000);
	}
	
	public static boolean isTransferring() {
		return transferring;
	}
	
	/**
	 * Below API 26 every call counts as managed; from API 26 on the TelecomManager is asked,
	 * which needs the phone state permission.
	 * @return whether the current call is a managed call
	 */
	private static boolean isManagedCall() {
		boolean manages = true;
		TelecomManager tm = (TelecomManager)EvrizoApplication.getInstance().getSystemService(Context.TELECOM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// requires the phone state permission
			if (EvrizoApplication.getInstance().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				manages = tm.isInManagedCall();
			} else {
				manages = false;
			}
		}
		Logger2.log("CallTransferManager", "isManagedCall -> " + manages);
		return manages;
	}
	
	private static void notifyListeners() {
		if (listeners != null) {
			for (TransferListener l : listeners) {
				if (isTransferring()) {
					l.onTransferActive();
				} else {
					l.onTransferInactive();
				}
			}
		}
	}
	
	/**
	 * notify listeners of the current transfer state
	 */
	static void resetTransfer() {
		notifyListeners();
	}
	
	public static void startTransfer(final AppCompatActivity activity, final String number, final String mTicketId, final TransferResultCallback callback) {
		// An empty number or a running transfer returns without invoking the callback.
		if (TextUtils.isEmpty(number) || isTransferring()) {
			return;
		}
		// The stored int is used as an index into TransferMode.values(), so it must be a valid
		// ordinal; when nothing is stored, ASK's ordinal is used.
		final AppPreferences.TransferMode preference = AppPreferences.TransferMode.values()[AppPreferences.getInstance().getInt(AppPreferences.PrefKey.UserSeletedTransfer, AppPreferences.TransferMode.ASK.ordinal())]; 
		switch (preference) {
		case ASK: 
			createTransferDialog(activity, number, mTicketId, callback).show();
			break;
			
		case ALWAYS_ATTENDED_TRANSFER:
			performTransfer(activity, number, mTicketId, AppPreferences.TransferType.ATTENDED_TRANSFER, callback);
			break;
			
		case ALWAYS_BLIND_TRANSFER:
			performTransfer(activity, number, mTicketId, AppPreferences.TransferType.BLIND_TRANSFER, callback);
			break;
		}

	}
	
	public static boolean canTransfer(Context context) {
		if (context == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// The same two routes as performTransfer are checked in the same order: HTTP first, then
		// the DTMF prefix. Either one being available is enough.
		if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK && isManagedCall()) { // call is off hook and managed
			// http transfer available
			boolean httpTransferEnabled = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureHTTPTransfer, false);	
			if (httpTransferEnabled && (AppUtils.isWifiConnected(context) || AppUtils.isFastMobileNetwork(context))) {
				return true;
			}

			// DTMF transfer available
			String transferPrefix = AppPreferences.getInstance().getString(AppPreferences.PrefKey.TransferPrefix, "");
			if (transferPrefix.length() != 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Positive is blind and neutral is attended. There is no negative button, so dismissing the
	 * dialog starts no transfer and calls no callback.
	 */
	public static AlertDialog.Builder createTransferDialog(final AppCompatActivity activity,
			final String number, final String mTicketId, 
			final TransferResultCallback callback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(R.string.select_transfer_type);
		builder.setPositiveButton(R.string.transfer_type_blind, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				performTransfer(activity, number, mTicketId, AppPreferences.TransferType.BLIND_TRANSFER, callback);
			}
		});

		builder.setNeutralButton(R.string.transfer_type_attended, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				performTransfer(activity, number, mTicketId, AppPreferences.TransferType.ATTENDED_TRANSFER, callback);
			}
		});

		builder.setMessage(R.string.select_transfer_type_info);
		return builder;
	}

	private static void performTransfer(final AppCompatActivity activity, 
			final String number, final String mTicketId, final AppPreferences.TransferType type, final TransferResultCallback callback) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// If the call is not off hook, nothing happens and the callback is never invoked.
		if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			// HTTP transfer
			boolean httpTransferEnabled = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureHTTPTransfer, false);	
			if (httpTransferEnabled && (AppUtils.isWifiConnected(activity) || AppUtils.isFastMobileNetwork(activity))) {
				if (activity instanceof AppCompatActivity) {
					activity.setProgressBarIndeterminateVisibility(true);
				}
				// The flag is raised and listeners notified before the request, so the UI shows a
				// transfer in progress. TransferCallback.onError lowers the flag again.
				transferring = true;
				notifyListeners();
				TransferService.getInstance().createTransfer(number, type, new TransferCallback(type, activity, callback));
			} else {
				// DTMF transfer
				String transferPrefix = AppPreferences.getInstance().getString(AppPreferences.PrefKey.TransferPrefix, "");
				if (transferPrefix.length() != 0) {

					// Runs transferCall off the main thread. The returned string is always null;
					// only a success is reported from here, and a failed DTMF transfer gets no
					// callback from this method.
					new AsyncTask<Void, Void, String>() {
						boolean success = false;
						String result = null;
						@Override
						protected String doInBackground(Void... params) {
							success = CallManager.getInstance().transferCall(activity, number, type, callback);
							return result;
						}

						@Override
						protected void onPostExecute(String result) {
							if (success) {
								callback.onTransferSucceeded(TransferMethod.DTMF, type, null);
							}
						}
					}.execute();
				}
			}

		}
	}

	public static void addListener(TransferListener listener) {
		if (listeners == null) {
			listeners = new HashSet<TransferListener>();
		}
		listeners.add(listener);
	}

	public static void removeListener(TransferListener listener) {
		if(listeners != null && listeners.contains(listener)) {
			Iterator<TransferListener> iter = listeners.iterator();
			while (iter.hasNext()) {
				if (iter.next() == listener) {
					iter.remove();
				}
			}

			listeners.remove(listener);
		}
	}

	/**
	 * Receives the createTransfer outcome and keeps the type, activity and result callback that
	 * the notifier and error path need.
	 */
	static final class TransferCallback implements TransferService.TransferIdCallback {

		final AppPreferences.TransferType type;
		final AppCompatActivity activity;
		final TransferResultCallback callback;

		TransferCallback(AppPreferences.TransferType type, AppCompatActivity activity, TransferResultCallback callback) {
			this.type = type;
			this.activity = activity;
			this.callback = callback;
		}

		/**
		 * Posted after creation. Attended transfers get an ongoing alert plus polling. Blind
		 * transfers count as done at once, so the flag is cleared and listeners are told.
		 */
		class TransferNotifier implements Runnable {
			final TransferCallback callback;
			final String ticket;
			TransferNotifier(TransferCallback callback, String ticket) {
				this.callback = callback;
				this.ticket = ticket;
			}

			@Override
			public void run() {
				if (callback.type == AppPreferences.TransferType.ATTENDED_TRANSFER) {
					final String cancelMsg = callback.activity.getResources().getString(R.string.cancel_transfer);
					String message = callback.activity.getResources().getString(R.string.transfer);
					// From API 26 on, the alert text asks the user to end the call instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						message = callback.activity.getResources().getString(R.string.to_transfer_end_the_call);
					}
					EvrizoAlertsManager.getInstance().showWithAction("transfer_cancel", message, false, cancelMsg, R.drawable.ic_stat_notify_transfer, new NotificationActionHandler(this));

					// check for cancelling and completing transfer (if conditions are met) repeatedly 
					startStatusPolling();
				} else if (callback.type == AppPreferences.TransferType.BLIND_TRANSFER) {
					transferring = false;
					resetTransfer();
				}
			}			
			
			class NotificationActionHandler implements EvrizoAlertsManager.ActionCallback {
				final TransferNotifier notifier;
				
				NotificationActionHandler(TransferNotifier notifier) {
					this.notifier = notifier;
				}
				@Override
				public void onAction(Bundle extras) {
					// A missing key yields -1, which matches neither branch, so the action is
					// ignored.
					int button = extras.getInt("actionButton", -1); 
					if (button == 1) {
						// Button 1 has an effect only below API 26. It clears state, dismisses the
						// alert if calls remain, and stops polling.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
							transferring = false;
							resetTransfer();

							if (CallManager.getInstance().hasActiveCalls(notifier.callback.activity)) {
								EvrizoAlertsManager.getInstance().dismiss("transfer_cancel");
							}
							stopStatusPolling();
						}
					} else if (button == 2){

						// The flag is cleared before the server answers. Either outcome dismisses
						// the cancel alert; only success also dismisses the info alert.
						transferring = false;
						resetTransfer();
						
						TransferService.getInstance().cancelTransfer(ticket, 
								new TransferService.CompletionCallback() {

							@Override
							public void onSuccess() {
								EvrizoAlertsManager.getInstance().dismiss("transfer_cancel");
								EvrizoAlertsManager.getInstance().dismiss("transfer_info");
							}

							@Override
							public void onError(int code, String message) {
								EvrizoAlertsManager.getInstance().dismiss("transfer_cancel");
							}
						});
						stopStatusPolling();
					}
				}
			}
		}

		@Override
		public void onCreated(String uuid) {

			// Posting defers the notifier until this callback returns, so the result callback
			// below runs first.
			new Handler().post(new TransferNotifier(this, uuid));

			// Success is reported as soon as the ticket exists. For attended transfers the flag
			// stays true while polling continues.
			if (callback != null) {
				callback.onTransferSucceeded(TransferMethod.HTTP, type, uuid);
				if (activity instanceof Activity) {
					activity.setProgressBarIndeterminateVisibility(false);
				}
			}
		}

		@Override
		public void onError(int error, String message) {
			transferring = false;
			resetTransfer();

			String errorMsg = null;
			// For example, the message "calls.transfer.already_in_progress" yields the failure
			// text followed by " - " and the already-in-progress text; any other message yields
			// the plain failure text.
			if (TextUtils.equals("calls.transfer.already_in_progress", message)) {
				errorMsg = activity.getString(R.string.transfer_failed) + " - " + activity.getString(R.string.transfer_already_in_progress);
			} else {
				errorMsg = activity.getString(R.string.transfer_failed);
			}
			if (callback != null) {
				callback.onTransferFailed(TransferMethod.HTTP, error, errorMsg);
				if (activity instanceof Activity) {
					activity.setProgressBarIndeterminateVisibility(false);
				}
			}
		}
	}

	public static enum TransferMethod {
		HTTP, DTMF
	};
    /**
     * Clears the flag only; listeners are not notified and polling is not stopped.
     */
    public static void clearTransferFlag(boolean b) {
        transferring = false;
    }

}
