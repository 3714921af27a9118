// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: hands out the one engine of the process.
package com.evrizo.engine.sdk;

import android.content.Context;

public class EngineFactory {
    private static Engine instance;

    public static boolean hasInstance(Context context) {
        return instance != null;
    }

    public static Engine getInstance(Context context) {
        if (instance == null) {
            instance = new Engine(context.getApplicationContext());
        }
        return instance;
    }
}
