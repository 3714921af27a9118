/*
 * Sends history sync work to AsyncSyncService and reads itemId bounds from the local history
 * provider. Each public action puts its parameters into a Bundle and passes it to requestSync,
 * which runs performSync on a TaskExecutor thread. Lists are passed as a count plus numbered keys:
 * type_count with itemType0…n, or count with itemId0…n. "sync_action" selects delete, read or
 * played, and the fetch requests send no sync_action. Every Bundle that reaches requestSync
 * carries the manual and expedited flags, and "limit" is always a string.
 */
package com.evrizo.mobile.android.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrizo.mobile.android.TaskExecutor;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;

public class CommunicationHistorySync {

    public static void syncAll(Context context) {
        // An empty source means no itemType is added, so the fetch is not limited to one type.
        syncFrom(context, "");
    }

    public static final void fetchAll(Context context) {
        fetchItems(context, "");
    }

    public static void deleteAll(Context context) {
        context.getContentResolver().delete(
                CommunicationHistoryProvider.CONTENT_URI, null, null);
    }

    /**
     * Each row is hidden and marked "deleted" locally before the remote request is queued, and an
     * observer is notified after each update. For example, ("5","8") gives count 2, itemId0 "5"
     * and itemId1 "8".
     */
    public static void deleteItems(Context context, String... items) {
        ContentValues values = new ContentValues();
        values.put("hidden", true);
        values.put("sync_state", "deleted");
        Bundle extras = new Bundle();
        extras.putInt("count", items.length);
        for (int i = 0; i < items.length; i++) {
            context.getContentResolver().update(CommunicationHistoryProvider.CONTENT_URI, values,
                    "itemId = ?", new String[]{items[i]});
            context.getContentResolver().notifyChange(CommunicationHistoryProvider.CONTENT_URI, null);
            extras.putString("itemId" + i, items[i]);
        }
        extras.putString("sync_action", "delete");
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        requestSync(context, extras);
    }

    public static void deleteUpToLatest(Context context, String... itemTypes) {
        Bundle extras = new Bundle();
        if (itemTypes != null) {
            extras.putInt("type_count", itemTypes.length);
            for (int i = 0; i < itemTypes.length; i++) {
                extras.putString("itemType" + i, itemTypes[i]);
            }
        }

        // The request is sent only if the latest local id within the given types is not null and
        // not the text "null"; otherwise nothing is queued.
        String latestItemId = getLatestItemId(context, itemTypes);
        if (latestItemId != null && !"null".equals(latestItemId)) {
            extras.putString("untilItemId", latestItemId);
            extras.putString("sync_action", "delete");
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            requestSync(context, extras);
        }
    }

    public static void fetchItems(Context context, String itemType) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // Without an itemType, this first page asks for 30 items.
        extras.putString("limit", "30");
        if (!TextUtils.isEmpty(itemType)) {
            extras.putString("itemType", itemType);
        }
        requestSync(context, extras);
    }

    public static void fetchSince(Context context, String itemId, String itemType) {
        Bundle extras = new Bundle();
        extras.putString("since", itemId);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        if (!TextUtils.isEmpty(itemType)) {
            extras.putString("itemType", itemType);
        }
        requestSync(context, extras);
    }

    public static void fetchOlderThan(Context context, String oldestId, int limit) {
        String param = String.valueOf(limit);
        // If the limit is below 1, the default "30" is used: 0 gives "30" and 50 gives "50".
        if (limit < 1) {
            param = "30";
        }

        Bundle extras = new Bundle();
        extras.putString("olderThan", oldestId);
        extras.putString("limit", param);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        requestSync(context, extras);
    }

    public static void fetchOlderThanTypes(Context context, String oldestId, int limit, String... itemTypes) {
        String param = String.valueOf(limit);
        if (limit < 1) {
            param = "30";
        }
        Bundle extras = new Bundle();

        if (itemTypes != null) {
            extras.putInt("type_count", itemTypes.length);
            for (int i = 0; i < itemTypes.length; i++) {
                extras.putString("itemType" + i, itemTypes[i]);
            }
        }

        extras.putString("olderThan", oldestId);
        extras.putString("limit", param);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        requestSync(context, extras);
    }

    public static void fetchItemsWithLimit(Context context, String itemType, int limit) {
        String param = String.valueOf(limit);
        if (limit < 1) {
            param = "30";
        }

        Bundle extras = new Bundle();

        extras.putString("limit", param);
        extras.putString("itemType", itemType);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        requestSync(context, extras);
    }

    public static void fetchLimitTypes(Context context, int limit, String... itemTypes) {
        String param = String.valueOf(limit);
        if (limit < 1) {
            // Unlike the other fetches, a limit below 1 is sent as an empty string, not "30".
            param = "";
        }
        Bundle extras = new Bundle();

        if (itemTypes != null) {
            extras.putInt("type_count", itemTypes.length);
            for (int i = 0; i < itemTypes.length; i++) {
                extras.putString("itemType" + i, itemTypes[i]);
            }
        }

        extras.putString("limit", param);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        requestSync(context, extras);
    }

    public static void syncFrom(Context context, String source) {
        String param = "";
        String[] projection = {"itemId"};
        Cursor c = context.getContentResolver().query(CommunicationHistoryProvider.CONTENT_URI,
                projection, null, null, null);
        // The query only checks whether any local rows exist. If none exist, a first page is
        // fetched; otherwise items newer than the latest local id are fetched.
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                // Calling the varargs method with no types passes an empty array, not null. The
                // typed branch therefore runs with an empty selection and no arguments.
                param = getLatestItemId(context);
                fetchSince(context, param, source);
            }
            c.close();
        } else {
            fetchItems(context, source);
        }
    }

    public static void markAsRead(Context context, String itemId) {
        if (itemId == null)
            return;
        String[] projection = {"isSeen"};
        Cursor cursor = context.getContentResolver().query(CommunicationHistoryProvider.CONTENT_URI,
                projection, "itemId =? ",
                new String[]{itemId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            String isRead = cursor.getString(cursor
                    .getColumnIndex("isSeen"));
            // A read request is queued only when the stored isSeen value is not "true". The item's
            // own id is sent as untilItemId.
            if (!"true".equals(isRead)) {
                Bundle extras = new Bundle();
                extras.putString("sync_action", "read");
                extras.putString("untilItemId", itemId);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                requestSync(context, extras);
            }
        }
        cursor.close();
    }

    public static void markPlayed(Context context, String... data) {
        Bundle extras = new Bundle();
        extras.putString("sync_action", "played");
        // With null data, no "count" is put, so the request names no items.
        if (data != null) {
            extras.putInt("count", data.length);
            for (int i = 0; i < data.length; i++) {
                extras.putString("itemId" + i, data[i]);
            }
        }
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        requestSync(context, extras);
    }

    /**
     * find latest itemId within a specified ItemType
     *
     * @param itemType or null to find latest of all
     */
    public static String getLatestItemId(Context context, String... itemType) {
        String maxId = "";
        if (context == null)
            return maxId;

        // The types are joined with OR, and each array entry binds one placeholder. For example,
        // {"A","B"} gives "itemType= ? OR itemType= ? " with arguments A and B.
        if (itemType != null) {
            String selection = "";
            for (int i = 0; i < itemType.length; i++) {
                selection += "itemType= ? ";
                if (i < itemType.length - 1) {
                    selection += "OR ";
                }
            }
            Cursor c = context.getContentResolver().query(CommunicationHistoryProvider.CONTENT_URI,
                    new String[]{"itemId"},
                    selection, itemType,
                    "itemId DESC LIMIT 1");
            if (c != null) {
                if (c.moveToFirst()) {
                    maxId = c.getString(c.getColumnIndex("itemId"));
                }
                c.close();
            }
        } else {
            Cursor c = context.getContentResolver().query(CommunicationHistoryProvider.CONTENT_URI,
                    new String[]{"itemId"},
                    null, null,
                    "itemId DESC LIMIT 1");
            if (c != null) {
                if (c.moveToFirst()) {
                    maxId = c.getString(c.getColumnIndex("itemId"));
                }
                c.close();
            }
        }
        return maxId;
    }

    public static String getFirstItemId(Context context, String... itemType) {
        // Unlike getLatestItemId, which returns "", this method returns null when no row matches.
        String minId = null;

        if (itemType != null) {
            String selection = "";
            for (int i = 0; i < itemType.length; i++) {
                selection += "itemType= ? ";
                if (i < itemType.length - 1) {
                    selection += "OR ";
                }
            }
            Cursor c = context.getContentResolver().query(CommunicationHistoryProvider.CONTENT_URI,
                    new String[]{"itemId"},
                    selection,
                    itemType,
                    "itemId ASC LIMIT 1"
            );
            if (c.moveToFirst()) {
                minId = c.getString(c.getColumnIndex("itemId"));
            }
            c.close();
        } else {
            Cursor c = context.getContentResolver().query(CommunicationHistoryProvider.CONTENT_URI,
                    new String[]{"itemId"},
                    null,
                    null,
                    "itemId ASC LIMIT 1"
            );
            if (c.moveToFirst()) {
                minId = c.getString(c.getColumnIndex("itemId"));
            }
            c.close();
        }
        return minId;
    }

    /**
     * performSync is called directly on a background thread with a new SyncResult. No caller reads
     * that result.
     */
    private static void requestSync(final Context context, final Bundle extras) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AsyncSyncService.getInstance().performSync(extras, new SyncResult());
            }
        });
    }
}
