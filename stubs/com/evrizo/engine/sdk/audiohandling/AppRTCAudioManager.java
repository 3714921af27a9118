// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: holds the audio device types the engine routes call audio to.
package com.evrizo.engine.sdk.audiohandling;

public class AppRTCAudioManager {
    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH
    }
}
