/*
 * Reads the localCpt value of every IM session row marked active=1 from the contacts provider on a
 * new worker thread, then hands the collected list to the callback. The callback runs on that
 * worker thread, not the main thread, and gets an empty list when no session is active.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.database.Cursor;

import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;

public class ActiveCptLoader {
    public static void loadActiveCpts(final Context context, final ActiveCptCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> cpts = new ArrayList<>();
                Cursor c = context.getContentResolver().query(ContactsProvider.imSessionsUri, new String[] { "localCpt" }, "active=1", null, null);
                if (c.getCount() > 0) {
                    // moveToFirst then the moveToNext loop add every row's value, in cursor order.
                    if (c.moveToFirst()) {
                        cpts.add(c.getString(c.getColumnIndex("localCpt")));
                        while (c.moveToNext()) {
                            cpts.add(c.getString(c.getColumnIndex("localCpt")));
                        }
                    }
                }
                // The cursor is closed before the callback runs, so the list holds copies of the
                // strings rather than the live cursor.
                c.close();
                callback.onCptsLoaded(cpts);
            }
        });
        thread.start();
    }

    /**
     * Package-private, so only callers in this package can implement it.
     */
    interface ActiveCptCallback {
        void onCptsLoaded(ArrayList<String> cpts);
    }
}
