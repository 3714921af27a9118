package com.evrizo.mobile.android.ui;

import android.content.Context;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.StatusListener;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.logging.Logger2;

/**
 * Keeps the main screen in step with the mobile config. start() downloads the config and listens
 * for it; each time it is loaded, the engine state is synced and the main screen runs its
 * post-config checks (onboarding, feature flags of the menu, VoIP status). A network that comes
 * back downloads the config again.
 */
public class SyncHelper implements StatusListener {

    private final MainFragmentActivity activity;
    private boolean started = false;

    public SyncHelper(MainFragmentActivity activity) {
        this.activity = activity;
    }

    public void start() {
        if (!started) {
            started = true;
            UserConfigManager.getInstance().addListener(this);
        }
        UserConfigManager.getInstance().requestUpdate();
    }

    public void stop() {
        if (started) {
            started = false;
            UserConfigManager.getInstance().removeListener(this);
        }
    }

    public void onConnected(Context context) {
        if (started) {
            UserConfigManager.getInstance().requestUpdate();
        }
    }

    /**
     * Called on the download thread.
     */
    @Override
    public void onUpdated() {
        EvrizoApplication.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!started || activity.isFinishing()) {
                    return;
                }
                EvrizoApplication.getInstance().getStorage().syncEngineState();
                activity.checkOnboarding();
            }
        });
    }

    @Override
    public void onBeforeUpdate() {
    }

    @Override
    public void onError(int code, Throwable exception) {
        Logger2.info("SyncHelper", "config update failed: " + code);
    }
}
