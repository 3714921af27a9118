// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: told when the selected or available audio devices change.
package com.evrizo.engine.sdk.audiohandling;

import java.util.Set;

public interface AudioManagerEvents {
    void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice,
            Set<AppRTCAudioManager.AudioDevice> availableAudioDevices);
}
