package com.evrizo.mobile.android.belrazo.model;

import com.google.gson.annotations.SerializedName;

/**
 * An organisation linked for collaboration: its mail/SIP domain and its collaboration org id.
 */
public class LinkedOrganisation {

    @SerializedName("collaborationOrgId")
    private String CollaborationOrgId;
    @SerializedName("domain")
    private String Domain;

    public String getCollaborationOrgId() {
        return CollaborationOrgId;
    }

    public void setCollaborationOrgId(String collaborationOrgId) {
        CollaborationOrgId = collaborationOrgId;
    }

    public String getDomain() {
        return Domain;
    }

    public void setDomain(String domain) {
        Domain = domain;
    }
}
