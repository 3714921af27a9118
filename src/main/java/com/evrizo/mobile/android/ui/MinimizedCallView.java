/*
 * Shows an ongoing call as a small draggable overlay window above other apps, with the caller
 * name, a state icon and a running duration. showMinimizedView needs overlay permission. It
 * replaces any earlier windows, adds the call view plus a zero-size anchor window at the top-left,
 * and fills them from the call given to setCall. Dragging moves the overlay and remembers its
 * position across shows until reset, while a plain tap opens the mid-call screen. removeViews
 * takes the windows down, and refresh repaints them after the call changes.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MinimizedCallView implements View.OnTouchListener, View.OnClickListener {

	View callView;
	private TextView callerNameView;
	private TextView callStateView;
	private Context context;
	private Call call;
	/**
	 * A savedX of -1 means no position has been saved, so the default spot is used.
	 */
	private int savedX = -1;
	private int savedY = -1;
	private int downX;
	private int downY;
	/**
	 * Time of the last ACTION_DOWN; ACTION_UP compares against it to tell a long drag from a short
	 * one.
	 */
	private long touchDownTime = 0;
	private boolean dragged;
	/**
	 * Offset from the finger to the overlay's top-left corner, taken on ACTION_DOWN so the window
	 * keeps its place under the finger while dragging.
	 */
	private float touchOffsetX;
	private float touchOffsetY;
	/**
	 * Zero-size window pinned at overlay coordinate (0,0). Its screen position converts raw touch
	 * coordinates into the coordinates used by the layout params.
	 */
	private View anchorView;
	private WindowManager windowManager;
	private Chronometer durationChronometer;
	/**
	 * Name set from outside or taken from the first call. reset sets it to null so the next
	 * setCall takes the new call's name.
	 */
	private String remoteName = "";
	
	public MinimizedCallView(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Each window is removed and its field nulled, so a second call, or a call before any show,
	 * does nothing.
	 */
	public void removeViews() {
		if (callView != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(callView);
			callView = null;
		}
		if (anchorView != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(anchorView);
			anchorView = null;
		}
	}

	public void showMinimizedView() {
		if (!PermissionsHandler.getInstance().canDrawOverlays(context)) {
			return;
		}

		// Removes earlier windows first, so repeated calls leave only one call view and one anchor
		// on screen.
		removeViews();

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		callView = inflater.inflate(R.layout.minimized_call_view, null);
		callView.setOnClickListener(this);
		callView.setOnTouchListener(this);

		durationChronometer = (Chronometer) callView.findViewById(R.id.call_duration);
		callerNameView = (TextView) callView.findViewById(R.id.caller_name);
		callStateView = (TextView) callView.findViewById(R.id.call_state_icon);

		Typeface tf = ResourcesCompat.getFont(context, R.font.museo_sans);
		callStateView.setTypeface(tf);
		callerNameView.setTypeface(tf);
		durationChronometer.setTypeface(tf);

		WindowManager.LayoutParams params = null;
		// From Android O on the overlay type is TYPE_APPLICATION_OVERLAY, and older versions use
		// TYPE_SYSTEM_ALERT. NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and outside touches
		// reach whatever is beneath.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT
			);
		} else {
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT
			);
		}
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// Reuses the last dragged position. Otherwise the view starts at the left edge a third of
		// the way down, for example y = 640 on a display 1920 pixels high.
		if (savedX != -1) {
			params.x = savedX;
			params.y = savedY;
		} else {
			params.x = 0;
			params.y = windowManager.getDefaultDisplay().getHeight() / 3;
		}
		params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

		windowManager.addView(callView, params);

		// create anchor view
		anchorView = new View(context);
		// The anchor gets the same window type and flags as the call view but zero size, so it
		// sits unseen at the overlay origin.
		WindowManager.LayoutParams anchorParams = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			anchorParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT
			);
		} else {
			anchorParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT
			);
		}
		anchorParams.gravity = Gravity.LEFT | Gravity.TOP;
		anchorParams.x = 0;
		anchorParams.y = 0;
		anchorParams.width = 0;
		anchorParams.height = 0;
		anchorParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		windowManager.addView(anchorView, anchorParams);

		updateCallView();
	}

	/**
	 * Writes to views that exist only after showMinimizedView; with no call set it leaves them as
	 * inflated.
	 */
	private void updateCallView() {
		if (call != null) {
			callerNameView.setText(getDisplayName());

			// An active call gets the call icon and a ticking duration. A ringing call gets the
			// decline icon, and any other state gets the call icon; both of these show "..."
			// instead of a time.
			if (CallManager.getInstance().isCallActive(call)) {
				callStateView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_s_content_call), null, null, null);
				durationChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer cArg) {
						// Each tick replaces the chronometer's own text with the call's duration
						// in seconds, formatted in UTC so it reads as elapsed time. For example,
						// 125 gives "02:05" and 3725 gives "1:02:05".
						if (call != null) {
							long hourSeconds = TimeUnit.HOURS.toSeconds(1);
							long time = call.getDuration();
							String pattern = time >= hourSeconds ? "H:mm:ss" : "mm:ss";
							SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
							f.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
							cArg.setText(f.format(time * 1000));
						}
					}
				});
				durationChronometer.start();
			} else if (call.getCallState() == Call.CallStates.Ringing) {
				callStateView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_s_content_decline), null, null, null);
				durationChronometer.setText("...");
			} else {
				callStateView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_s_content_call), null, null, null);
				durationChronometer.setText("...");
			}
		}
	}

	public Call getCall() {
		return call;
	}

	public void setCall(Call calls) {
		this.call = calls;
		// A stored name is kept, so a name from setRemoteName wins over the call's own name until
		// reset clears it.
		if (TextUtils.isEmpty(remoteName))
			remoteName = calls.getRemotePartyDisplayName();
	}
	
	public String getDisplayName()
	{
		// Falls back to the call's name only when no name is stored. Without a call, an empty or
		// null stored name is passed on as it is.
		if (TextUtils.isEmpty(remoteName)) {
			if (call != null) return resolveName(call.getRemotePartyDisplayName());
		}
		return resolveName(remoteName);
	}

	public void refresh() {
		// Both checks are needed because updateCallView writes to views that showMinimizedView
		// creates.
		if ( call != null && callView != null) {
			updateCallView();
		}
	}

	@Override
	public void onClick(View actionView) {
		// Opens the mid-call screen by action, limited to this app's package. NEW_TASK is set
		// because the context given to the constructor need not be an activity.
		Intent intent = new Intent("com.evrizo.mobile.android.midcall");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage(context.getPackageName());
		context.startActivity(intent);
	}

	@Override
	public boolean onTouch(View actionView, MotionEvent event) {

		if (callView != null && anchorView != null) {
			// Records the overlay's screen position and the finger offset. Returning false leaves
			// the click handling in place.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float invertedX = event.getRawX();
				float invertedY = event.getRawY();

				dragged = false;

				int[] location = new int[2];
				callView.getLocationOnScreen(location);
				downX = location[0];
				downY = location[1];

				touchOffsetX = downX - invertedX;
				touchOffsetY = downY - invertedY;

				touchDownTime = System.currentTimeMillis();
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int[] location = new int[2];
				anchorView.getLocationOnScreen(location);

				float invertedX = event.getRawX();
				float invertedY = event.getRawY();

				WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) callView.getLayoutParams();

				int newX = (int) (invertedX + touchOffsetX);
				int newY = (int) (invertedY + touchOffsetY);

				// A move of under one pixel before any drag is ignored, so a tap does not shift
				// the window.
				if (Math.abs(newX - downX) < 1 && Math.abs(newY - downY) < 1 && !dragged) {
					return false;
				}

				// Subtracting the anchor's screen position turns screen coordinates into overlay
				// coordinates. For example, a finger at raw (300, 900) with offset (-20, -30) and
				// the anchor at (0, 60) gives x 280 and y 810.
				savedX = newX - location[0];
				savedY = newY - location[1];

				layoutParams.x = savedX;
				layoutParams.y = savedY;

				windowManager.updateViewLayout(callView, layoutParams);
				dragged = true;
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				long diff = System.currentTimeMillis() - touchDownTime;
				touchDownTime = 0;
				// Returning true consumes the up event, which suppresses the click. So a drag held
				// over 200 ms does not open the call screen, but a shorter one still does.
				return dragged && diff > 200;
			}
		}

		return false;
	}

	private String resolveName(String remoteName) {
		// Only the exact string "Anonymous" is replaced by the localized word; any other value is
		// returned unchanged.
		return "Anonymous".equals(remoteName) ? context.getResources().getString(R.string.anonymous) : remoteName;
	}

	/**
	 * Forgets the saved position, call and name but leaves any windows on screen; removeViews
	 * takes those down.
	 */
	public void reset() {
		savedX = -1;
		savedY = -1;
		call = null;
		remoteName = null;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
		// Updates the label only when the views exist and the resulting name is non-empty.
		if (callerNameView != null && !TextUtils.isEmpty(getDisplayName())) {
			callerNameView.setText(getDisplayName());
		}
	}
}
