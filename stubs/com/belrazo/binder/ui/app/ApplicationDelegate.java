// Stand-in for the chat SDK's UI library (com.belrazo.binder.ui), which can't be had: the app context the SDK was initialised with.
package com.belrazo.binder.ui.app;

import android.content.Context;

public class ApplicationDelegate {
    private static Context context;

    private ApplicationDelegate() {
    }

    /** Set by ChatClient.initialize. */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }
}
