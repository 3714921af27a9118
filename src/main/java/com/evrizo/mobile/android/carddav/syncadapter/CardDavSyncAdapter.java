/*
 * Sync adapter that the Android sync framework calls on a worker thread. Each onPerformSync call
 * builds a new CardDavSynchronizer from the stored context and that call's arguments and runs it,
 * so the adapter keeps no sync state between runs.
 */
package com.evrizo.mobile.android.carddav.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.evrizo.mobile.android.carddav.CardDavSynchronizer;

public class CardDavSyncAdapter extends AbstractThreadedSyncAdapter {

    private Context context;

    public CardDavSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        new CardDavSynchronizer(context, account, extras, authority, provider, syncResult).synchronize();
    }
}
