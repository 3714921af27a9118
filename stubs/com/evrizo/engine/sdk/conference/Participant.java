// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: a conference participant as the engine sees it.
package com.evrizo.engine.sdk.conference;

public interface Participant {
    String getBusinessPhone();

    String getDisplayName();

    String getEmail();

    String getFirstName();

    String getId();

    String getLastName();

    String getMobilePhone();

    void setBusinessPhone(String businessPhone);

    void setEmail(String email);

    void setFirstName(String firstName);

    void setId(String id);

    void setLastName(String lastName);

    void setMobilePhone(String mobilePhone);
}
