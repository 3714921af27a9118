/*
 * Keeps one process-wide queue of keyed alerts and broadcasts the head on ALERT_ACTION, so
 * listening screens can show or remove it. Each show method first drops queued alerts with the
 * same key, so a key appears at most once. It then enqueues a new Alert and calls showNext, which
 * broadcasts the head only when it differs from the last one sent, or sends a removal when the
 * queue is empty. Action alerts also store a callback by key, run later through dispatchCallback.
 * Toasts bypass the queue.
 */
package com.evrizo.mobile.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.PriorityQueue;

public class EvrizoAlertsManager {
    
    /**
     * Declaration order sets rank. AlertComparator puts a later constant ahead of an earlier one,
     * so TYPE_INFO_DUBBLE_ACTION outranks TYPE_ERROR, which outranks TYPE_WARNING.
     */
    public enum AlertType {
    	TYPE_TOAST,
    	TYPE_INFO,
    	TYPE_INFO_ACTION,
    	TYPE_CONFIRMATION,
    	TYPE_WARNING,
    	TYPE_ERROR,
    	TYPE_INFO_DUBBLE_ACTION;

		/**
		 * An unknown name falls back to TYPE_INFO instead of throwing. A null name makes
		 * Enum.valueOf throw NullPointerException, which is not caught here.
		 */
		public static AlertType fromString(String i) {
			AlertType type;
			try {
				type = Enum.valueOf(AlertType.class, i);
			} catch (IllegalArgumentException exception) {
				type = TYPE_INFO;
			}
			return type;
		}
	}
    
    public enum WarningCode {
    	WARNING_701,
    	WARNING_702,
    	WARNING_NETWORK
    }
    
    public static class Alert implements Parcelable {
    	public AlertType type;
    	public String message;
    	public String key;
		public int priority;
		public int actionId = -1;
		public boolean persistent;
		public String actionLabel;

		public Alert(AlertType type, String message, String key, int priority, boolean persistent,
				String actionLabel, int actionId) {
    		this.type = type;
    		this.message = message;
    		this.key = key;
    		this.priority = priority;
    		this.persistent = persistent;
    		this.actionLabel = actionLabel;
    		this.actionId = actionId;
    	}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Priority is not written, so an alert read back from a parcel has priority 0.
			dest.writeStringArray(new String[] {type.name(), message, key, actionLabel});
			dest.writeBooleanArray(new boolean[] {persistent});
			dest.writeIntArray(new int[] {actionId});
		}
    	
    	/**
    	 * The arrays are sized to what writeToParcel writes (4 strings, 1 boolean, 1 int) and are
    	 * read in the same order.
    	 */
    	public Alert(Parcel in) {
    		
    		String[] strs = new String[4];
    		
    		in.readStringArray(strs);
    		actionLabel =  strs[3];
    		key = strs[2];
    		message = strs[1];
    		type = AlertType.fromString(strs[0]);
    		
    		boolean[] bools = new boolean[1];

    		in.readBooleanArray(bools);
    		persistent = bools[0];

    		int[] ints = new int[1];
    		in.readIntArray(ints);
    		actionId = ints[0];
		}

    	public static final Parcelable.Creator<Alert> CREATOR = new Creator<EvrizoAlertsManager.Alert>()
    	{
    		@Override
    		public Alert createFromParcel(Parcel source) {
    			return new Alert(source);
    		}
    
    		@Override
    		public Alert[] newArray(int size) {
    			return new Alert[size];
    		}
    	};
	}
    
    /**
     * Keyed like the queue. A later showWithAction for the same key replaces the entry.
     */
    private HashMap<String, ActionCallback> callbacks = new HashMap<String, ActionCallback>();
    
    public static String ALERT_ACTION = "com.evrizo.android.alertsmanager";
    
    /**
     * Lazily created by getInstance, which has no synchronisation.
     */
    private static EvrizoAlertsManager instance;
    
    /**
     * The head is the alert to show: highest type ordinal first, then lowest priority. The
     * capacity of 10 is only an initial size.
     */
    private PriorityQueue<Alert> alertQueue = new PriorityQueue<Alert>(10, new AlertComparator());
    
    
    /**
     * Until setContext is called, broadcastAlert and broadcastRemoval send nothing, though the
     * queue still changes.
     */
    private Context context;
    
    /**
     * Last alert broadcast. showNext compares it by reference to avoid sending the same head
     * twice.
     */
    private Alert currentAlert;
    
    public static EvrizoAlertsManager getInstance() {
    	if (instance == null) {
    		instance = new EvrizoAlertsManager();
    	}
    	return instance;
    }
    
    private EvrizoAlertsManager() {
    }
    
    private void broadcastRemoval() {
    	Intent removalIntent = new Intent(ALERT_ACTION);
    	removalIntent.putExtra("remove", true);
    	if (context != null) {
    		context.sendBroadcast(removalIntent);
    	}
    }
    
    public void setContext(Context context) {
    	this.context = context;
    }
    
    /**
     * Example: an ERROR (ordinal 5) against a WARNING (ordinal 4) returns -1, so the error comes
     * first. Two ERRORs with priorities 1 and 2 put priority 1 first.
     */
    public class AlertComparator implements Comparator<Alert> {

		@Override
		public int compare(Alert lhs, Alert rhs) {
			if (lhs.type.ordinal() < rhs.type.ordinal()) {
				return 1;
			} else if (lhs.type.ordinal() > rhs.type.ordinal()) {
				return -1;
			} else {
				if (lhs.priority < rhs.priority) {
					return -1;
				} else if (lhs.priority > rhs.priority) {
					return 1;
				} else {
					return 0;
				}
			}
		}
    	
    }
    
    public void showWarning(String key, String message, boolean persistent) {
    	Iterator<Alert> iterator = alertQueue.iterator();
    	while (iterator.hasNext()) {
    		if (iterator.next().key.equals(key)) {
    			iterator.remove();
    		}
    	}
    	alertQueue.add(new Alert(AlertType.TYPE_WARNING, message, key, 0, persistent, null, -1));
    	showNext();
    }

	public void showWithAction(String key, String message, boolean persistent, String actionLabel, int actionId, ActionCallback callback) {
    	Iterator<Alert> iterator = alertQueue.iterator();
    	while (iterator.hasNext()) {
    		if (iterator.next().key.equals(key)) {
    			iterator.remove();
    			// A callback is dropped only when its key is found in the queue. The put below
    			// then stores the new one.
    			callbacks.remove(key);
    		}
    	}
    	Alert alert = new Alert(AlertType.TYPE_INFO_DUBBLE_ACTION, message, key, 0, persistent, actionLabel, actionId);
    	alertQueue.add(alert);
    	callbacks.put(key, callback);
    	showNext();
	}
    
    public void showInfo(String key, String message, boolean persistent) {
    	Iterator<Alert> iterator = alertQueue.iterator();
    	while (iterator.hasNext()) {
    		if (iterator.next().key.equals(key)) {
    			iterator.remove();
    		}
    	}
    	alertQueue.add(new Alert(AlertType.TYPE_INFO, message, key, 0, persistent, null, -1));
    	showNext();
    }
    
    private void showNext() {
    	if (alertQueue.size() == 0) {
    		currentAlert = null;
    		broadcastRemoval();
    		return;
    	}
    	// A new alert for an existing key is a new object, so it is broadcast again even with the
    	// same text. A higher-ranked arrival becomes the head and is broadcast, while the older
    	// alert stays queued behind it.
    	if (alertQueue.peek() != currentAlert) {
    		currentAlert = alertQueue.peek();
    		broadcastAlert(currentAlert);
    	}
    }
    
    @SuppressLint("InflateParams")
    public void showLongToast(String message) {
    	showToast(message, Toast.LENGTH_LONG);
    }
    
    public void showError(String key, String message, boolean persistent) {
    	int priority = 0;
    	// Errors rank among themselves by key: WARNING_NETWORK and other keys get 0, WARNING_701
    	// gets 1 and WARNING_702 gets 2. A network error therefore shows before a 701 error.
    	if (!WarningCode.WARNING_NETWORK.name().equals(key)) {
    		if (WarningCode.WARNING_701.name().equals(key)) {
        		priority = 1;
        	} else if (WarningCode.WARNING_702.name().equals(key)){
        		priority = 2;
        	} 
    	}
    	

    	Iterator<Alert> iterator = alertQueue.iterator();
    	while (iterator.hasNext()) {
    		if (iterator.next().key.equals(key)) {
    			iterator.remove();
    		}
    	}
    	alertQueue.add(new Alert(AlertType.TYPE_ERROR, message, key, priority, persistent, null, -1));
    	showNext();
    }
    
    /**
     * Removes every alert with the key, then broadcasts the new head, or a removal if none remain.
     */
    public void dismiss(String key) {
    	Iterator<Alert> iterator = alertQueue.iterator();
    	while (iterator.hasNext()) {
    		if (iterator.next().key.equals(key)) {
    			iterator.remove();
    		}
    	}
    	showNext();
    }
    
    /**
     * Forgetting the last-sent alert makes showNext broadcast the head again even when it is
     * unchanged.
     */
    public void clearCurrent() {
    	currentAlert = null;
    	showNext();
    }
    
    /**
     * message is a string resource id, resolved through the application instance.
     */
    public void showToastRes(int message, int duration) {
    	Context ctx = EvrizoApplication.getInstance();
    	showToast(ctx.getString(message), duration);
    }
    
    
    
    public void showToast(final String message, final int duration) {
		Toast.makeText(EvrizoApplication.getInstance(), message, duration).show();
    }
    
    private void broadcastAlert(Alert alert) {
    	Intent intent = new Intent(ALERT_ACTION);
    	intent.putExtra("Alert", alert);
    	if (context != null) {
    		context.sendBroadcast(intent);
    	}
	}
    
    public interface ActionCallback {
    	public void onAction(Bundle args);
    }
    
	/**
	 * Runs the callback stored by showWithAction for the key. Unknown keys do nothing, and a
	 * callback stays stored after it runs.
	 */
	public void dispatchCallback(String key, Bundle args) {
		if (callbacks != null && callbacks.size() > 0) {
			ActionCallback callback = callbacks.get(key);
			if (callback != null) {
				callback.onAction(args);
			}
		}
		
	}

}
