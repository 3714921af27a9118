package com.evrizo.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activities of the app and tells its listener about the app as a whole: started
 * when the first activity starts, stopped when the last one stops, resumed when the first one
 * resumes and paused when the last resumed one pauses.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public interface AppStateListener {
        void onApplicationStarted();

        void onApplicationStopped();

        void onApplicationResumed();

        void onApplicationPaused();
    }

    private final AppStateListener listener;
    private int startedCount = 0;
    private int resumedCount = 0;

    public ActivityTracker(AppStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            listener.onApplicationStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        if (resumedCount == 1) {
            listener.onApplicationResumed();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
        if (resumedCount == 0) {
            listener.onApplicationPaused();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            listener.onApplicationStopped();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
