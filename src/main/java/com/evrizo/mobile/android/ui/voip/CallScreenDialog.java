/*
 * Shows a full-screen black dialog for the call screen that can appear over the lock screen and
 * turn the screen on. It blanks the display while the phone is held near the face. The proximity
 * sensor is registered in onResume and unregistered in onPause, and its readings acquire or
 * release a proximity wake lock that exists only after onCallProceeding has created it. Volume
 * keys silence the ringing sound, and dismissAfter closes the dialog after a delay.
 */
package com.evrizo.mobile.android.ui.voip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.CallManager;

import java.util.Timer;
import java.util.TimerTask;

public class CallScreenDialog extends DialogFragment implements SensorEventListener, DialogInterface.OnKeyListener {

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Stays null until onCallProceeding runs, so sensor events before that have no effect;
     * onDestroy releases it and clears it.
     */
    private PowerManager.WakeLock wakeLock;

    private void acquireWakeLock() {
        if (wakeLock != null){
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    void onCallProceeding() {
        if(wakeLock==null) {
            final Context context = getActivity();
            if(context!=null) {
                final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm!=null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                    wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "demoapp:voip_view");
                    // Not reference counted, so any number of acquire calls from sensor events are
                    // undone by one release.
                    wakeLock.setReferenceCounted(false);
                }
            }
        }
    }


    /**
     * The Timer runs the dismissal once on its own thread after duration milliseconds. The cancel
     * in finally ends that thread, and any exception raised while dismissing is ignored.
     */
    public void dismissAfter(long duration){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    dismissAllowingStateLoss();
                }catch (Exception e){
                }finally {
                    timer.cancel();
                }
            }
        }, duration);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume and onPause use sensorManager and rely on it having been set here.
        if(getActivity()!=null) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout fragmentLayout = new RelativeLayout(getActivity());
        fragmentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog alert = new Dialog(getActivity());
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(fragmentLayout);

        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The first argument sets the flags and the second is the mask; both list the same four
        // flags, so only those bits change.
        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        return alert;
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        wakeLock = null;
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(getActivity()!=null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // A volume key pressed while the current call is Ringing stops the sound and
                // consumes the key; in every other case the method returns false so normal volume
                // handling goes ahead.
                Call call = CallManager.getInstance().getCurrentCall();
                if(call!=null){
                    if(call.getCallState() == Call.CallStates.Ringing) {
                        AudioController audioController = EvrizoApplication.getInstance().getStorage().getEngine().getAudioController();
                        audioController.StopSound();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        if(getDialog()!=null) {
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // Readings from -3 to 3 inclusive count as near and turn the screen off through the wake
        // lock; for example, 0 acquires it and 5 releases it.
        if (distance >= -3 && distance <= 3) {
            acquireWakeLock();
        }else{
            releaseWakeLock();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
