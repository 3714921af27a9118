/*
 * Sets up the app's process-wide services and relays connectivity broadcasts to registered
 * listeners. onCreate stores the static instance first and wraps the default crash handler so
 * fatal errors are logged through the engine. It then initialises preferences, the cache, the
 * purge job, the engine and other managers in order. ActivityTracker callbacks record the
 * foreground flag and keep the connectivity receiver registered only between app start and stop.
 * runOnMain and runDelayed move work onto a shared handler.
 */
package com.evrizo.mobile.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.evrizo.mobile.android.engine.EngineManager;
import com.evrizo.mobile.android.http.volley.CacheManager;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.net.NetworkCallback;

import io.fabric.sdk.android.Fabric;

import java.util.HashSet;
import java.util.Iterator;

public class EvrizoApplication extends Application implements ActivityTracker.AppStateListener {
    private static EvrizoApplication instance;
    /**
     * The no-arg Handler constructor binds it to the looper of the thread that first loads this
     * class.
     */
    private static final Handler mainHandler = new Handler();
    private EngineManager storage;
    private CacheManager cacheManager;

    private ConnectivityListener connectivityReceiver = new ConnectivityListener();
    /**
     * A set, so each listener is held once and notification order is not defined.
     */
    private HashSet<com.evrizo.mobile.android.IntentListener> listeners = new HashSet<IntentListener>();

    public static EvrizoApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so classes in secondary dex files are loadable before
        // onCreate.
        MultiDex.install(this);
    }

    public CacheManager getCache() {
        return cacheManager;
    }

    @Override
    public void onApplicationPaused() {
        AppPreferences.getInstance().setBoolean(AppPreferences.PrefKey.AppForegroud, false);
    }

    @Override
    public void onApplicationResumed() {
        AppPreferences.getInstance().init(getApplicationContext());
        AppPreferences.getInstance().setBoolean(AppPreferences.PrefKey.AppForegroud, true);
    }

    @Override
    public void onApplicationStarted() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregister in onApplicationStopped. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two must stay matched.
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onApplicationStopped() {
        unregisterReceiver(connectivityReceiver);
        // In the background the call bubble stands for the call screen; the main screen took it
        // away in onPause, and brings the call screen back on its tap.
        storage.showActiveCall();
    }

    @Override
    public void onCreate() {
        Logger2.info("EvrizoApp", "OnCreate");
        super.onCreate();
        // Set before anything else so getInstance works inside the managers created below.
        instance = this;

        // The previous handler is captured before replacement and called after reportCrash, so the
        // platform's normal crash handling still follows. reportCrash needs storage, which stays
        // null until the engine is created further down.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                reportCrash(thread, ex);
                defaultHandler.uncaughtException(thread, ex);
            }
        });

        final Crashlytics crashlytics = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        Fabric.with(this, crashlytics);
        AppPreferences.getInstance().init(getApplicationContext());

        cacheManager = CacheManager.getInstance(this);
        JobSchedulerService.schedule(this);

        // getStorage returns null until this runs, and engine logging is set up before the engine
        // starts.
        storage = new EngineManager(instance);
        storage.initEngineLogging();
        storage.startEngine();
        
        BelrazoChatManager.getInstance(this);
        
        // The transfer service starts only when a transfer prefix is stored or HTTP transfer is
        // enabled.
        if (AppPreferences.getInstance().getString(AppPreferences.PrefKey.TransferPrefix, "").length() != 0
            || AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureHTTPTransfer, false)) {
            TransferService2.getInstance().start();
        }
        

        Logger2.info("EvrizoApp", "OnCreate done " + storage.getEngine());

        registerActivityLifecycleCallbacks(new ActivityTracker(this));
        initOptional();

        OrgBranding.getInstance().initialize();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkCallback listener = new NetworkCallback();
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // registerDefaultNetworkCallback exists from API 24, so registration happens only
            // there and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cm != null) {
                cm.registerDefaultNetworkCallback(listener);
            }
        }
    }

    private void initOptional() {
    }

    public void addListener(IntentListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IntentListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * A copy, so listeners may add or remove themselves while it is walked.
     */
    public HashSet<IntentListener> getListeners() {
        return new HashSet<IntentListener>(listeners);
    }

    private void reportCrash(Thread t, Throwable e) {
        String exceptionAsString = Log.getStackTraceString(e);
        storage.getEngineLogger().logFatal(exceptionAsString, appName(getApplicationContext()));
    }

    private String appName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private class ConnectivityListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchIntent(intent);
        }
    }

    private void dispatchIntent(Intent intent) {
        com.evrizo.mobile.android.IntentListener listener;
        // Walks a copy from getListeners. Offline state is checked for each listener: offline
        // calls handleNewIntent, otherwise handleIntent runs.
        for (Iterator<IntentListener> iterator = getListeners().iterator(); iterator.hasNext(); ) {
            listener = iterator.next();
            if (AppUtils.isOffline(this))
                listener.handleNewIntent(intent);
            else
                listener.handleIntent(intent);
        }
    }

    public EngineManager getStorage() {
        return storage;
    }
    
    public final static void runOnMain(final Runnable runnable) {
        // On the main thread the runnable runs inline, before the caller's next line. From other
        // threads it is queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public final static void runDelayed(final Runnable runnable, int millis) {
        // A zero delay goes through runOnMain and may run at once. Any other value is posted with
        // postDelayed.
        if (millis == 0) {
            EvrizoApplication.runOnMain(runnable);
        } else {
            mainHandler.postDelayed(runnable, millis);
        }
    }
}
