package com.evrizo.mobile.android;

import android.content.Context;
import android.os.Build;

/**
 * Builds the app's user agent in the form the engine's user agent uses:
 * "&lt;app name&gt;/Android/&lt;version&gt; (Android &lt;release&gt;; &lt;model&gt;)".
 */
public class UserAgentBuilder {

    private final Context context;

    public UserAgentBuilder(Context context) {
        this.context = context;
    }

    public String build() {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return appName + "/Android/" + AppUtils.getFullVersion(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
