package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of "client" in the chat push project's google-services.json: the Android app it is
 * for and its API keys.
 */
public class Client {

    @SerializedName("client_info")
    private ClientInfo clientInfo;
    @SerializedName("api_key")
    private List<ApiKey> apiKey;

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public List<ApiKey> getApiKey() {
        return apiKey;
    }

    /** "client_info": the Firebase app id and the Android package. */
    public static class ClientInfo {

        @SerializedName("mobilesdk_app_id")
        private String mobilesdkAppId;
        @SerializedName("android_client_info")
        private AndroidClientInfo androidClientInfo;

        public String getMobilesdkAppId() {
            return mobilesdkAppId;
        }

        public AndroidClientInfo getAndroidClientInfo() {
            return androidClientInfo;
        }
    }

    /** "android_client_info". */
    public static class AndroidClientInfo {

        @SerializedName("package_name")
        private String packageName;

        public String getPackageName() {
            return packageName;
        }
    }
}
