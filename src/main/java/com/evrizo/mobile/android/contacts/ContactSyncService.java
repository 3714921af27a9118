/*
 * Bound service that hands the system the binder of a SyncAdapterImpl. The adapter is built once
 * in onCreate and kept in a static field shared by every instance of the service in the process.
 * onBind relies on onCreate having run first.
 */
package com.evrizo.mobile.android.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrizo.mobile.android.core.contacts.sync.SyncAdapterImpl;

public class ContactSyncService extends Service {
    private static SyncAdapterImpl syncAdapter;

    public ContactSyncService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (syncAdapter == null) {
            syncAdapter = new SyncAdapterImpl(getApplicationContext(), true);
        }
    }

}
