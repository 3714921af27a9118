// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the audio routing of calls; it plays no sound, and the route is only recorded.
package com.evrizo.engine.sdk;

import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager.AudioDevice;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Available devices start as earpiece and speaker, with the earpiece selected; the listeners are
 * told of every change of the selection or of the available devices.
 */
public class AudioController {
    private Set<AudioDevice> available = EnumSet.of(AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE);
    private AudioDevice selected = AudioDevice.EARPIECE;
    private String bluetoothDeviceName = null;
    private final CopyOnWriteArrayList<AudioManagerEvents> listeners = new CopyOnWriteArrayList<>();

    public void setOutboundCallAlertToneResourceId(int resourceId) {
    }

    public void setInboundCallAlertToneResourceId(int resourceId) {
    }

    public void setEndedCallAlertToneResourceId(int resourceId) {
    }

    public void setFailedCallAlertToneResourceId(int resourceId) {
    }

    public void setOutboundBusyCallAlertToneResourceId(int resourceId) {
    }

    public void setVibrationForInboundCallsEnabled(boolean enabled) {
    }

    /** Stops the ringing or alert tone. */
    public void StopSound() {
    }

    public Set<AudioDevice> getAvailableAudioDevices() {
        return EnumSet.copyOf(available);
    }

    public AudioDevice getSelectedAudioDevice() {
        return selected;
    }

    /** The name of the Bluetooth device present, null when there is none or it has no name. */
    public String getBluetoothDeviceName() {
        return available.contains(AudioDevice.BLUETOOTH) ? bluetoothDeviceName : null;
    }

    public boolean isSpeakerPhoneOn() {
        return selected == AudioDevice.SPEAKER_PHONE;
    }

    /** Off goes back to Bluetooth, a wired headset or the earpiece, in that order of preference. */
    public void setSpeakerPhoneOn(boolean on) {
        selectAudioDeviceOutput(on ? AudioDevice.SPEAKER_PHONE : preferredDevice());
    }

    public void selectAudioDeviceOutput(AudioDevice device) {
        if (available.contains(device) && device != selected) {
            selected = device;
            notifyListeners();
        }
    }

    public void registerAudioManagerEventsListener(AudioManagerEvents listener) {
        listeners.addIfAbsent(listener);
    }

    public void unRegisterAudioDevicesListener(AudioManagerEvents listener) {
        listeners.remove(listener);
    }

    /**
     * Not an engine member: these devices are now present (e.g. a Bluetooth headset connected); the
     * route moves to Bluetooth, else a wired headset, else the earpiece, else the speaker. The
     * Bluetooth device's name may be null (for tests).
     */
    public void simulateAudioDevices(Set<AudioDevice> devices, String bluetoothName) {
        bluetoothDeviceName = bluetoothName;
        available = EnumSet.noneOf(AudioDevice.class);
        available.addAll(devices);
        selected = preferredDevice();
        notifyListeners();
    }

    private AudioDevice preferredDevice() {
        for (AudioDevice device : new AudioDevice[] {AudioDevice.BLUETOOTH, AudioDevice.WIRED_HEADSET, AudioDevice.EARPIECE}) {
            if (available.contains(device)) {
                return device;
            }
        }
        return AudioDevice.SPEAKER_PHONE;
    }

    private void notifyListeners() {
        for (AudioManagerEvents listener : listeners) {
            listener.onAudioDeviceChanged(selected, getAvailableAudioDevices());
        }
    }
}
