// Stand-in for the chat SDK's UI library (com.belrazo.binder.ui), which can't be had: the organisation's branding of the SDK screens.
package com.belrazo.binder.ui.branding;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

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

    /** Whether the org colours the navigation bar itself; no org branding is loaded here. */
    public boolean isNavCustomizeEnabled() {
        return false;
    }

    /** The org's navigation bar text colour: the SDK's default, white on the default bar. */
    public int getNavFgColor() {
        return Color.WHITE;
    }

    public ColorFilter getNavFgColorFilter() {
        return new PorterDuffColorFilter(getNavFgColor(), PorterDuff.Mode.SRC_ATOP);
    }

    /** The org's branding colour: the SDK's default blue. */
    public int getBrandingColor() {
        return 0xFF1E6FD9;
    }

    public ColorFilter getBrandingColorFilter() {
        return new PorterDuffColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
    }
}
