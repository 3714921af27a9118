// Stand-in for the chat SDK's UI library (com.belrazo.binder.ui), which can't be had: the organisation's branding of the SDK screens.
package com.belrazo.binder.ui.branding;

public class OrgBranding {
    private static final OrgBranding instance = new OrgBranding();

    private OrgBranding() {
    }

    public static OrgBranding getInstance() {
        return instance;
    }

    /** Reads the org's branding; the stand-in's screens have none, so they keep their plain look. */
    public void initialize() {
    }
}
