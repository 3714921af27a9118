// Stand-in for Fabric (io.fabric.sdk.android), a crash reporting service which can't be had: it reports nothing, so it keeps neither the context nor the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
