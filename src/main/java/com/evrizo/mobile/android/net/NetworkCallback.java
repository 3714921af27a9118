package com.evrizo.mobile.android.net;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.IntentListener;

/**
 * Default network callback of the app. It tells the app's IntentListeners, on the main thread,
 * that the network came back (handleNewIntent) or went (handleIntent), the same two calls the
 * connectivity broadcast receiver of EvrizoApplication makes.
 */
public class NetworkCallback extends ConnectivityManager.NetworkCallback {

    @Override
    public void onAvailable(Network network) {
        dispatch(true);
    }

    @Override
    public void onLost(Network network) {
        dispatch(false);
    }

    private void dispatch(final boolean connected) {
        EvrizoApplication.runOnMain(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
                intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected);
                for (IntentListener listener : EvrizoApplication.getInstance().getListeners()) {
                    if (connected) {
                        listener.handleNewIntent(intent);
                    } else {
                        listener.handleIntent(intent);
                    }
                }
            }
        });
    }
}
