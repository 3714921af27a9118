// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the engine's Android Telecom connection service; the stand-in keeps calls to itself and never registers with Telecom.
package com.evrizo.engine.sdk.telecom.impl;

import android.content.Context;
import android.telecom.ConnectionService;

public class TelecomConnectioServiceImpl extends ConnectionService {

    /** Whether calls go through the Android Telecom framework; never here. */
    public static boolean isEnabled(Context context) {
        return false;
    }
}
