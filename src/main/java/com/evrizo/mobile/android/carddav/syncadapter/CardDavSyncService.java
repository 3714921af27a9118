package com.evrizo.mobile.android.carddav.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hosts the CardDAV sync adapter (res/xml/carddav_syncadapter.xml) for the system's sync manager. */
public class CardDavSyncService extends Service {
    private static CardDavSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        if (syncAdapter == null) {
            syncAdapter = new CardDavSyncAdapter(getApplicationContext(), true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
