// Stand-in for the chat SDK's UI library (com.belrazo.binder.ui), which can't be had: the device's screen metrics.
package com.belrazo.binder.ui.util;

import android.content.Context;

public final class UIDevice {
    private UIDevice() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
