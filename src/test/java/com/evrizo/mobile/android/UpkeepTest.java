package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.app;
import static com.evrizo.mobile.android.ShellTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/** Diagnostic logs sent from the settings, the cache purge job and the upgrade migration. */
@RunWith(RobolectricTestRunner.class)
public class UpkeepTest {

    @Test
    public void sendLogsInTheDiagnosticsSettingsSharesTheLogFileWithTheDeviceInfo() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            MainFragmentActivity activity = ShellTestSupport.startConfigured(backend).get();
            ShellTestSupport.clickSetting(activity, "diagnostics_settings", "EngineLoggingEnabled");
            Logger2.info("Upkeep", "something to send");
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

            ShellTestSupport.clickSetting(activity, "diagnostics_settings", "send_logs");

            Intent send = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.evrizo.mobile.android.destiny.fileprovider/logs/evrizo.log", log.toString());
            assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void theStartSchedulesThePurgeJobWhichClearsAvatarsAndFiles() throws Exception {
        Context app = app();
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(100));
        app.getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.imageUri, "bob@example.test"), images("bob@example.test"));
        File shared = FileCache.getInstance(app).saveToFile("card.vcf", "BEGIN:VCARD");

        Robolectric.setupService(JobSchedulerService.class).onStartJob(new JobParameters(null, null, 100, new PersistableBundle(),
                new Bundle(), null, 0, false, false, false, null, null, null));
        until(() -> !shared.exists(), 1000);

        assertFalse(shared.exists());
        try (Cursor images = app.getContentResolver().query(Uri.withAppendedPath(ContactsProvider.imageUri, "bob@example.test"),
                null, null, null, null)) {
            assertEquals(0, images.getCount());
        }
        assertTrue(AppPreferences.getInstance().getLong(AppPreferences.PrefKey.CachePurgedTime, 0) > 0);
    }

    @Test
    public void upgradeTurnsTheFavouritesSwitchIntoContactSync() throws Exception {
        AppPreferences.getInstance().setBoolean(AppPreferences.PrefKey.SyncFavorites, true);

        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        until(() -> false, 100);

        assertEquals(1, AppPreferences.getInstance().getInt(AppPreferences.PrefKey.ContactSync, -1));
        assertEquals(1, AccountManager.get(app()).getAccountsByType("com.evrizo.mobile.android.destiny").length);
    }

    private static ContentValues images(String cid) {
        ContentValues values = new ContentValues();
        values.put("cid", cid);
        values.put("data", new byte[] {1});
        return values;
    }
}
