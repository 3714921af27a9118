/*
 * Drives the in-call audio route button by choosing its icon and label from the engine's
 * AudioController, using the available device set and the selected device. On click it either
 * flips the speakerphone or opens a bottom sheet with Bluetooth, speaker and earpiece/headset
 * rows. The controller is fetched again from the application's engine on each call rather than
 * held. The only state kept is the most recent bottom sheet, which dismissMenu closes, and a flag
 * fixed in the constructor that chooses between the _w and _b icon drawables.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.ViewUtils;

import java.util.Set;

public class AudioRouteMenu extends androidx.databinding.BaseObservable {

    private BottomSheetDialog bottomSheet;
    /**
     * Set once in the constructor from ViewUtils.isDarkColor on voip_background; true selects the
     * _w drawables and false selects the _b ones.
     */
    private boolean lightBackground = false;

    public AudioRouteMenu(Context context) {
        int backgroundColor = ContextCompat.getColor(context, R.color.voip_background);
        lightBackground = ViewUtils.isDarkColor(backgroundColor);
    }

    /**
     * Reads the live device set and selection on each call and passes them to getIconDrawable, so
     * the icon follows the current route.
     */
    public Drawable getCurrentIcon(Context context){
        AudioController ac = EvrizoApplication.getInstance().getStorage().getEngine().getAudioController();

        Set<AppRTCAudioManager.AudioDevice> devices = ac.getAvailableAudioDevices();
        AppRTCAudioManager.AudioDevice selected = ac.getSelectedAudioDevice();
        return getIconDrawable(context, devices, selected);
    }

    /**
     * If BLUETOOTH is not among the available devices, the click flips speakerphone and marks the
     * button selected to match the new state. If BLUETOOTH is present, it opens the device sheet
     * and clears the selected look, because the route is then chosen in the sheet.
     */
    private void toggleSpeakerOrShowMenu(Context context, ImageView view) {
        AudioController ac = EvrizoApplication.getInstance().getStorage().getEngine().getAudioController();

        Set<AppRTCAudioManager.AudioDevice> devices = ac.getAvailableAudioDevices();

        if(!devices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            boolean onOff = !ac.isSpeakerPhoneOn();
            ac.setSpeakerPhoneOn(onOff);
            view.setSelected(onOff);
        }else{
            showAudioDeviceMenu(context, ac, devices);
            view.setSelected(false);
        }
    }

    public void onAudioButtonClick(Context context, ImageView view){
        toggleSpeakerOrShowMenu(context, view);
    }

    /**
     * Builds a new BottomSheetDialog each time and stores it in bottomSheet, replacing any earlier
     * reference, so dismissMenu reaches only the latest sheet. All three rows are shown whatever
     * devices holds, and tapping a row routes output and then dismisses the sheet.
     */
    private void showAudioDeviceMenu(Context context, AudioController ac, Set<AppRTCAudioManager.AudioDevice> devices) {
        AppRTCAudioManager.AudioDevice selected = ac.getSelectedAudioDevice();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        bottomSheet = new BottomSheetDialog(context);

        View bottomSheetView = inflater.inflate(R.layout.audio_devices_list, null);

        bottomSheet.setContentView(bottomSheetView);


        LinearLayout bluetooth = bottomSheetView.findViewById(R.id.bluetooth);
        LinearLayout speaker = bottomSheetView.findViewById(R.id.speaker);
        LinearLayout earpiece = bottomSheetView.findViewById(R.id.earpiece);

        TextView tvBluetooth = bluetooth.findViewById(R.id.bluetooth_text);
        TextView tvSpeaker = speaker.findViewById(R.id.speaker_text);
        TextView tvEarpiece = earpiece.findViewById(R.id.earpiece_text);

        ImageView ivBluetooth = bluetooth.findViewById(R.id.bluetooth_image);
        ImageView ivEarpiece = earpiece.findViewById(R.id.earpiece_image);
        ImageView ivSpeaker = speaker.findViewById(R.id.speaker_image);

        // Every row starts at normal weight; the switch below makes only the selected device's row
        // bold and recolours it.
        tvBluetooth.setTypeface(tvBluetooth.getTypeface(), Typeface.NORMAL);
        tvSpeaker.setTypeface(tvSpeaker.getTypeface(), Typeface.NORMAL);
        tvEarpiece.setTypeface(tvEarpiece.getTypeface(), Typeface.NORMAL);

        String bluetoothName = ac.getBluetoothDeviceName();
        // With a device name such as Car Kit, the row reads the bluetooth string followed by "
        // (Car Kit)"; a null or empty name leaves the layout's text as it is.
        if(!TextUtils.isEmpty(bluetoothName)) {
            tvBluetooth.setText(context.getString(R.string.bluetooth)+" ("+bluetoothName+")");
        }
        // A plugged-in wired headset takes over the earpiece row by switching its text and icon to
        // headphones, and the row's click handler then picks the headset when no earpiece is
        // listed.
        if(devices.contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)) {
            tvEarpiece.setText(R.string.headphones);
            ivEarpiece.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_headset));
        }
        // A null selection leaves every row unhighlighted, and so does any device value outside
        // these four cases.
        if (selected != null) {
            switch (selected) {
                case BLUETOOTH:
                    tvBluetooth.setTypeface(tvBluetooth.getTypeface(), Typeface.BOLD);
                    tvBluetooth.setTextColor(ContextCompat.getColor(context, R.color.evrizo_black));
                    ivBluetooth.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_voip_audiomenu_bluetooth));
                    break;
                case EARPIECE:
                    tvEarpiece.setTypeface(tvEarpiece.getTypeface(), Typeface.BOLD);
                    tvEarpiece.setTextColor(ContextCompat.getColor(context, R.color.evrizo_black));
                    ivEarpiece.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_voip_audiomenu_phone));
                    break;
                case WIRED_HEADSET:
                    tvEarpiece.setTypeface(tvEarpiece.getTypeface(), Typeface.BOLD);
                    tvEarpiece.setTextColor(ContextCompat.getColor(context, R.color.evrizo_black));
                    ivEarpiece.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_audiomenu_headset));
                    break;
                case SPEAKER_PHONE:
                    tvSpeaker.setTypeface(tvSpeaker.getTypeface(), Typeface.BOLD);
                    tvSpeaker.setTextColor(ContextCompat.getColor(context, R.color.evrizo_black));
                    ivSpeaker.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_voip_audiomenu_speaker));
                    break;
            }
        }

        bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.selectAudioDeviceOutput(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                bottomSheet.dismiss();
            }
        });
        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.selectAudioDeviceOutput(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                bottomSheet.dismiss();
            }
        });
        earpiece.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The earpiece wins when both earpiece and wired headset are available; if neither
                // is listed, no route is selected but the sheet still closes.
                if(devices.contains(AppRTCAudioManager.AudioDevice.EARPIECE)) {
                    ac.selectAudioDeviceOutput(AppRTCAudioManager.AudioDevice.EARPIECE);
                } else if(devices.contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)) {
                    ac.selectAudioDeviceOutput(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                }
                bottomSheet.dismiss();
            }
        });

        bottomSheet.show();
    }

    /**
     * Returns the plain speaker icon unless a device is selected and BLUETOOTH is available; only
     * then does the icon show the selected route as a _more variant. Example: a selected EARPIECE
     * without Bluetooth gives voip_control_speaker_*, while with Bluetooth it gives
     * voip_control_phone_more_*.
     */
    public Drawable getIconDrawable(Context context, Set<AppRTCAudioManager.AudioDevice> devices, AppRTCAudioManager.AudioDevice selected){
        Drawable res = null;
        if(selected==null){
            res = lightBackground?
                    ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_w):
                    ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_b);
            return res;
        }
        if(devices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)){
            switch (selected) {
                case BLUETOOTH:
                    res = lightBackground?
                            ContextCompat.getDrawable(context, R.drawable.voip_control_bluetooth_more_w):
                            ContextCompat.getDrawable(context, R.drawable.voip_control_bluetooth_more_b);
                    break;
                case EARPIECE:
                    res = lightBackground?
                            ContextCompat.getDrawable(context, R.drawable.voip_control_phone_more_w):
                            ContextCompat.getDrawable(context, R.drawable.voip_control_phone_more_b);
                    break;
                case WIRED_HEADSET:
                    res = lightBackground?
                            ContextCompat.getDrawable(context, R.drawable.voip_control_headphone_more_w):
                            ContextCompat.getDrawable(context, R.drawable.voip_control_headphone_more_b);
                    break;
                case SPEAKER_PHONE:
                    res = lightBackground?
                            ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_more_w):
                            ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_more_b);
                    break;
                default:
                    res = lightBackground?
                            ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_more_w):
                            ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_more_b);
                    break;

            }
        }else{
            res = lightBackground?
                    ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_w):
                    ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_b);
        }
        return res;
    }

    /**
     * Follows the same choice as getIconDrawable but returns strings, so label and icon agree: the
     * label is speaker unless Bluetooth is available and a route is selected.
     */
    public String getDeviceLabel(Context context, Set<AppRTCAudioManager.AudioDevice> devices, AppRTCAudioManager.AudioDevice selected){
        if(selected==null){
            return context.getString(R.string.speaker);
        }
        if(devices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)){
            switch (selected) {
                case BLUETOOTH:
                    return context.getString(R.string.bluetooth);
                case EARPIECE:
                    return context.getString(R.string.phone);
                case WIRED_HEADSET:
                    return context.getString(R.string.headphones);
                case SPEAKER_PHONE:
                    return context.getString(R.string.speaker);
                default:
                    return context.getString(R.string.speaker);
            }
        }else{
            return context.getString(R.string.speaker);
        }
    }

    /**
     * Does nothing when no sheet has been shown yet.
     */
    public void dismissMenu(){
        if(bottomSheet!=null){
            bottomSheet.dismiss();
        }
    }
}
