/*
 * Keeps at most one dial-in options dialog on screen through a lazily created singleton, built for
 * either a Conference or an EventView. A show call builds a new dialog only when none exists or
 * the stored one is hidden. It displays the dialog only when the context is an activity that is
 * not finishing. track ties the dialog to its activity and registers one lifecycle callback that
 * forgets the dialog once that activity is destroyed. The listener classes handle item taps and
 * call back here to request event callbacks and to reopen the list.
 */
package com.evrizo.mobile.android.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.data.api.events.EventsRepository;
import com.evrizo.mobile.android.ui.adapter.EventView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ConferenceDialogs {
	/**
	 * The single dialog this object manages. It is null until the first show, and null again after
	 * its owner activity is destroyed.
	 */
	private AlertDialog dialog = null;
	private static ConferenceDialogs instance;
	/**
	 * Becomes true after the first registration, so later calls only update the owner activity.
	 */
	private boolean tracking = false;

	/**
	 * Must run after dialog is assigned, because it sets the owner on it. The owner is updated on
	 * every call, but the callback is registered once.
	 */
	private void track(Activity activity){
		dialog.setOwnerActivity(activity);
		if(tracking)
			return ;
		tracking = true;
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity a, Bundle b) { }
			@Override public void onActivityStarted(Activity a) { }
			@Override public void onActivityResumed(Activity a) { }
			@Override public void onActivityPaused(Activity a) { }
			@Override public void onActivityStopped(Activity a) { }
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			@Override public void onActivityDestroyed(Activity a) {
				// Clears the dialog only if the destroyed activity owns it, so a dialog shown for
				// another activity survives.
				if(dialog != null && dialog.getOwnerActivity() == a)
					dialog = null;
			}
		});
	}
	
	private ConferenceDialogs(){
		
	}
	
	public static ConferenceDialogs getInstance(){
		if(instance == null)
			instance = new ConferenceDialogs();
		return instance;
	}
	
	public void showConferenceDialog(Context context, Conference conference){
		// A dialog that is still on screen blocks a new one, so repeated taps do not stack
		// dialogs.
		if(dialog == null || (dialog != null && !dialog.isShowing())){
			if(context == null)
				return ;
			dialog = createConferenceDialog( context,  conference);
			// With a non-activity context the dialog is still built and stored but never shown.
			if( context instanceof Activity && !((Activity) context).isFinishing()){
				track((Activity) context);
				dialog.show();
			}
		}
	}

	/**
	 * The item order here fixes the indexes the listener checks: 0 joins audio and 1 shows the
	 * dial-in numbers.
	 */
	public AlertDialog createConferenceDialog(Context context, Conference conference){
		CharSequence[] items = { context.getString(R.string.join_audio),  context.getString(R.string.show_dial_in_numbers) };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dial_in);
        builder.setItems(items, new ConferenceDialogClickListener(this, conference, context));
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return  builder.create();
	}
	
	public void showEventDialog(Context context, EventView view){
		if(dialog == null || (dialog != null && !dialog.isShowing())){
			if(context == null)
				return ;
			dialog = createEventDialog( context,  view);
			if( context instanceof Activity && !((Activity) context).isFinishing()){
				track((Activity) context);
				dialog.show();
			}
		}
	}

	/**
	 * Same items and buttons as the conference dialog, but taps go to EventDialogClickListener
	 * with the event's data.
	 */
	public AlertDialog createEventDialog(Context context, EventView view){
		CharSequence[] items = { context.getString(R.string.join_audio),  context.getString(R.string.show_dial_in_numbers) };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dial_in);
        builder.setItems(items, new EventDialogClickListener( this, view, context));
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return  builder.create();
    }

	/**
	 * Runs the repository request on the IO scheduler and delivers results on the main thread,
	 * where the toasts are shown. Each emitted item shows the in-progress toast, and an error
	 * shows the failure toast.
	 */
	final void requestCallback(String eventId) {
		EventsRepository.getInstance(EvrizoApplication.getInstance()).requestCallback(eventId, null, null, false).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Object>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable subscription) {
                        // Do nothing
                    }

                    @Override
                    public void onNext(Object ConferenceEvent) {
                        EvrizoAlertsManager.getInstance().showToastRes(R.string.callback_in_progress, 1);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        EvrizoAlertsManager.getInstance().showToastRes(R.string.could_not_create, 0);
                    }

                    @Override
                    public void onComplete() { }
                });
	}
}
