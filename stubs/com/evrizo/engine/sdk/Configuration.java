// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the engine's settings, kept in memory.
package com.evrizo.engine.sdk;

import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

public class Configuration {
    private boolean validateCertificates;
    private String certificateStorePath;
    private String userAgentHeader;
    private String pushPackageName;
    private String pushToken;
    private String authenticationToken;
    private int incomingCallsLimit = 0;
    private String serverUrl;
    private DeviceActivationInfo deviceActivationInfo;

    public void setValidateCertificates(boolean validate) {
        this.validateCertificates = validate;
    }

    public void setCertificateStorePath(String path) {
        this.certificateStorePath = path;
    }

    public void setUserAgentHeader(String userAgent) {
        this.userAgentHeader = userAgent;
    }

    public void setPushNotificationUri(String packageName, String token) {
        this.pushPackageName = packageName;
        this.pushToken = token;
    }

    public void setAuthenticationToken(String token) {
        this.authenticationToken = token;
    }

    /** At most this many incoming calls at once; 0 means no limit. */
    public void setIncomingCallsLimit(int limit) {
        this.incomingCallsLimit = limit;
    }

    int getIncomingCallsLimit() {
        return incomingCallsLimit;
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    /** The activation info of the last sign-in (or as set), null before any. */
    public DeviceActivationInfo getDeviceActivationInfo() {
        return deviceActivationInfo;
    }

    public void setDeviceActivationInfo(DeviceActivationInfo info) {
        this.deviceActivationInfo = info;
    }
}
