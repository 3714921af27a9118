/*
 * Runs the daily cache purge as a JobService. onStartJob passes the job parameters to a handler as
 * a message keyed by job id and returns true, so the job stays open until the handler calls
 * jobFinished. onStopJob removes that pending message. The purge clears the volley cache, the
 * contacts database and the file cache, then records the purge time, but only while a network is
 * reported.
 */
package com.evrizo.mobile.android;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.evrizo.mobile.android.logging.Logger2;

public class JobSchedulerService extends JobService {

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both job ids trigger a cache purge
            switch (msg.what) {
                case 100:
                case 101:
                    purgeCaches();
                    // Called even when purgeCaches skipped its work for lack of a network. False
                    // asks for no retry of this run, and the periodic schedule continues.
                    jobFinished((JobParameters)msg.obj, false);
                    break;
            }

            return true;
        }
    });


    /**
     * Schedules the cache purge (job 100) once a day while a network is there, unless it is
     * already scheduled. The app's start calls it.
     */
    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The pending check keeps an existing schedule and its timing instead of replacing it on
        // every app start.
        if (scheduler != null && scheduler.getPendingJob(100) == null) {
            scheduler.schedule(new JobInfo.Builder(100, new ComponentName(context, JobSchedulerService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(24 * 60 * 60 * 1000L)
                    .build());
        }
    }

    private void purgeCaches() {
        if (isNetworkAvailable()) {
            Logger2.debug("JobSchedulerService", "Purged volley: "
                    + com.evrizo.mobile.android.http.volley.CacheManager.getInstance(getApplicationContext()).purge());
            Logger2.debug("JobSchedulerService", "Purged sql: "
                    + new com.evrizo.mobile.android.database.ContactsDatabaseHelper(getApplicationContext()).purge());
            Logger2.debug("JobSchedulerService", "Purged files: "
                    + FileCache.getInstance(getApplicationContext()).purge());
            AppPreferences.getInstance().setLong(AppPreferences.PrefKey.CachePurgedTime, System.currentTimeMillis());
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        handler.sendMessage(Message.obtain(handler, jobParams.getJobId(), jobParams));
        // True tells the system the work goes on asynchronously until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        handler.removeMessages(jobParams.getJobId());
        // False means a stopped run is not retried, and later periodic runs still happen.
        return false;
    }

    private boolean isNetworkAvailable() {
        if (getApplicationContext() == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        // A null result means no active network. Connecting also counts as available.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
}
