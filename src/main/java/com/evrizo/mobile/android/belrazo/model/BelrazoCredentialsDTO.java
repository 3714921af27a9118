package com.evrizo.mobile.android.belrazo.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Collaboration credentials as the backend hands them out (GET {collaboration}/credentials) and as
 * they are kept in the preferences. The linked organisations come nested in the backend's JSON
 * ({"organisations": [...]}) and are read apart; they are not kept.
 */
public class BelrazoCredentialsDTO {

    @SerializedName("clientId")
    private String ClientId;
    @SerializedName("clientSecret")
    private String ClientSecret;
    @SerializedName("orgId")
    private String OrgId;
    @SerializedName("mode")
    private String Mode;
    @SerializedName("appUrl")
    private String AppUrl;
    @SerializedName("wssUrl")
    private String WssUrl;
    @SerializedName("apiUrl")
    private String ApiUrl;
    @SerializedName("jsUrl")
    private String JsUrl;
    private transient List<LinkedOrganisation> LinkedOrganisations;

    public String getClientId() {
        return ClientId;
    }

    public void setClientId(String clientId) {
        ClientId = clientId;
    }

    public String getClientSecret() {
        return ClientSecret;
    }

    public void setClientSecret(String clientSecret) {
        ClientSecret = clientSecret;
    }

    public String getOrgId() {
        return OrgId;
    }

    public void setOrgId(String orgId) {
        OrgId = orgId;
    }

    public String getMode() {
        return Mode;
    }

    public void setMode(String mode) {
        Mode = mode;
    }

    public String getAppUrl() {
        return AppUrl;
    }

    public void setAppUrl(String appUrl) {
        AppUrl = appUrl;
    }

    public String getWssUrl() {
        return WssUrl;
    }

    public void setWssUrl(String wssUrl) {
        WssUrl = wssUrl;
    }

    public String getApiUrl() {
        return ApiUrl;
    }

    public void setApiUrl(String apiUrl) {
        ApiUrl = apiUrl;
    }

    public String getJsUrl() {
        return JsUrl;
    }

    public void setJsUrl(String jsUrl) {
        JsUrl = jsUrl;
    }

    public List<LinkedOrganisation> getLinkedOrganisations() {
        return LinkedOrganisations;
    }

    public void setLinkedOrganisations(List<LinkedOrganisation> linkedOrganisations) {
        LinkedOrganisations = linkedOrganisations;
    }

    /**
     * Host (and port, when the URL names one) of the app URL, e.g. "www.collab.example" for
     * "https://www.collab.example"; null without a URL.
     */
    public String getHttpsDomain() {
        return domainOf(AppUrl);
    }

    /** Host and port of the WebSocket URL, e.g. "www.collab.example:443"; null without a URL. */
    public String getWssDomain() {
        return domainOf(WssUrl);
    }

    private static String domainOf(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getAuthority();
    }

    /**
     * Same credentials: every kept field is equal. The linked organisations are left out, since
     * they are not kept and credentials loaded from the preferences never have them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BelrazoCredentialsDTO)) return false;
        BelrazoCredentialsDTO other = (BelrazoCredentialsDTO) o;
        return TextUtils.equals(ClientId, other.ClientId) && TextUtils.equals(ClientSecret, other.ClientSecret)
                && TextUtils.equals(OrgId, other.OrgId) && TextUtils.equals(Mode, other.Mode)
                && TextUtils.equals(AppUrl, other.AppUrl) && TextUtils.equals(WssUrl, other.WssUrl)
                && TextUtils.equals(ApiUrl, other.ApiUrl) && TextUtils.equals(JsUrl, other.JsUrl);
    }

    @Override
    public int hashCode() {
        return ClientId != null ? ClientId.hashCode() : 0;
    }
}
