// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the engine's settings; only those the stand-in acts on are kept, in memory.
package com.evrizo.engine.sdk;

import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

public class Configuration {
    private int incomingCallsLimit = 0;
    private DeviceActivationInfo deviceActivationInfo;
    private String pushToken;

    public void setValidateCertificates(boolean validate) {
    }

    public void setCertificateStorePath(String path) {
    }

    public void setUserAgentHeader(String userAgent) {
    }

    /** The token the server pushes this device (the app's package) to. */
    public void setPushNotificationUri(String packageName, String token) {
        this.pushToken = token;
    }

    /** Not an engine member: the push token kept, null before any (for tests). */
    public String getPushToken() {
        return pushToken;
    }

    public void setAuthenticationToken(String token) {
    }

    /** At most this many incoming calls at once; 0 means no limit. */
    public void setIncomingCallsLimit(int limit) {
        this.incomingCallsLimit = limit;
    }

    int getIncomingCallsLimit() {
        return incomingCallsLimit;
    }

    public void setServerUrl(String url) {
    }

    /** The activation info of the last sign-in (or as set), null before any. */
    public DeviceActivationInfo getDeviceActivationInfo() {
        return deviceActivationInfo;
    }

    public void setDeviceActivationInfo(DeviceActivationInfo info) {
        this.deviceActivationInfo = info;
    }
}
