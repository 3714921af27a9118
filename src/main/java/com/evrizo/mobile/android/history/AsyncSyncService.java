package com.evrizo.mobile.android.history;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.BadgeManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Carries out the requests CommunicationHistorySync builds against the communication log of the
 * server (ApiUris.communicationLogUri()) and keeps the comhistory table in step. The extra
 * "sync_action" picks the request: "delete", "read", "played", or none for a fetch.
 */
public class AsyncSyncService {
    private static final String TAG = "AsyncSyncService";
    private static final String JSON = "application/json; charset=utf-8";
    private static AsyncSyncService instance;

    public static synchronized AsyncSyncService getInstance() {
        if (instance == null) {
            instance = new AsyncSyncService();
        }
        return instance;
    }

    public void performSync(Bundle extras, SyncResult syncResult) {
        Uri base = ApiUris.communicationLogUri();
        if (base == null) {
            return;
        }
        String action = extras.getString("sync_action");
        try {
            if ("delete".equals(action)) {
                delete(base, extras, syncResult);
            } else if ("read".equals(action)) {
                markRead(base, extras, syncResult);
            } else if ("played".equals(action)) {
                markPlayed(base, extras, syncResult);
            } else {
                fetch(base, extras, syncResult);
            }
        } catch (IOException e) {
            syncResult.stats.numIoExceptions++;
            Logger2.error(TAG, "history sync failed: {}", e.getMessage());
        } catch (JSONException e) {
            syncResult.stats.numParseExceptions++;
            Logger2.error(TAG, "history parse failed: {}", e.getMessage());
        }
    }

    /** GET base?limit=&itemType=..&since=&olderThan= and store the items. */
    private void fetch(Uri base, Bundle extras, SyncResult syncResult) throws IOException, JSONException {
        Uri.Builder builder = base.buildUpon();
        appendParameter(builder, "limit", extras.getString("limit"));
        for (String itemType : itemTypes(extras)) {
            builder.appendQueryParameter("itemType", itemType);
        }
        appendParameter(builder, "since", extras.getString("since"));
        appendParameter(builder, "olderThan", extras.getString("olderThan"));
        HttpResponse response = HttpClient.getInstance().get(builder.build().toString());
        if (response.getStatusCode() != 200) {
            syncResult.stats.numIoExceptions++;
            Logger2.error(TAG, "history fetch answered {} {}", response.getStatusCode(), response.getStatusMessage());
            return;
        }
        List<ContentValues> rows = CommunicationHistoryParser.parseHistory(response.getBody());
        store(rows, syncResult);
        notifyNewItems(rows);
        new BadgeManager(EvrizoApplication.getInstance()).update(true);
    }

    /**
     * Writes the parsed rows: the first (general) row may ask to flush the table, every other row
     * updates the row with its itemId or is inserted.
     */
    private void store(List<ContentValues> rows, SyncResult syncResult) {
        ContentResolver resolver = EvrizoApplication.getInstance().getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Set<String> known = new HashSet<>();
        ContentValues general = rows.get(0);
        if ("true".equals(general.getAsString("flushCache"))) {
            operations.add(ContentProviderOperation.newDelete(CommunicationHistoryProvider.CONTENT_URI).build());
        } else {
            Cursor cursor = resolver.query(CommunicationHistoryProvider.CONTENT_URI, new String[] {"itemId"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    known.add(cursor.getString(0));
                }
                cursor.close();
            }
        }
        for (ContentValues row : rows.subList(1, rows.size())) {
            String itemId = row.getAsString("itemId");
            if (known.contains(itemId)) {
                operations.add(ContentProviderOperation.newUpdate(CommunicationHistoryProvider.CONTENT_URI)
                        .withSelection("itemId = ?", new String[] {itemId}).withValues(row).build());
                syncResult.stats.numUpdates++;
            } else {
                operations.add(ContentProviderOperation.newInsert(CommunicationHistoryProvider.CONTENT_URI)
                        .withValues(row).build());
                known.add(itemId);
                syncResult.stats.numInserts++;
            }
        }
        apply(operations, syncResult);
    }

    /**
     * Tells NotificationHelper2 about unseen missed calls and unplayed voicemails that have not
     * been notified yet.
     */
    private void notifyNewItems(List<ContentValues> rows) {
        NotificationHelper2 notifications = NotificationHelper2.getInstance(EvrizoApplication.getInstance());
        Set<String> notified = notifications.getHistory().loadCallLogIds();
        Set<String> hidden = new HashSet<>();
        for (ContentValues row : rows) {
            if (Boolean.TRUE.equals(row.getAsBoolean("hidden"))) {
                hidden.add(row.getAsString("itemId"));
            }
        }
        int missedCalls = 0;
        int voicemails = 0;
        for (ContentValues row : rows) {
            String itemId = row.getAsString("itemId");
            String itemType = row.getAsString("itemType");
            if (CommunicationHistoryProvider.ItemType.MISSED_CALL.name().equals(itemType)
                    && "false".equals(row.getAsString("isSeen")) && !hidden.contains(itemId)) {
                if (notified.add(itemId)) {
                    missedCalls++;
                }
            } else if (CommunicationHistoryProvider.ItemType.VOICEMAIL.name().equals(itemType)
                    && "false".equals(row.getAsString("data5"))) {
                if (notified.add(itemId)) {
                    voicemails++;
                }
            }
        }
        notifications.getHistory().saveCallLogIds(notified);
        notifications.notifyMissedCallsAndVoicemails(missedCalls, voicemails);
    }

    /**
     * DELETE base/{itemId} for each listed item, or DELETE base?untilItemId=&itemType=.. for all
     * items up to one; the local rows go once the server agreed.
     */
    private void delete(Uri base, Bundle extras, SyncResult syncResult) throws IOException {
        ContentResolver resolver = EvrizoApplication.getInstance().getContentResolver();
        int count = extras.getInt("count", 0);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String itemId = extras.getString("itemId" + i);
                HttpResponse response = HttpClient.getInstance().delete(base.buildUpon().appendPath(itemId).build().toString());
                if (isSuccess(response, syncResult)) {
                    syncResult.stats.numDeletes += resolver.delete(CommunicationHistoryProvider.CONTENT_URI,
                            "itemId = ?", new String[] {itemId});
                }
            }
        } else {
            String untilItemId = extras.getString("untilItemId");
            Uri.Builder builder = base.buildUpon().appendQueryParameter("untilItemId", untilItemId);
            List<String> itemTypes = itemTypes(extras);
            for (String itemType : itemTypes) {
                builder.appendQueryParameter("itemType", itemType);
            }
            HttpResponse response = HttpClient.getInstance().delete(builder.build().toString());
            if (isSuccess(response, syncResult)) {
                List<String> args = new ArrayList<>();
                args.add(untilItemId);
                String selection = "itemId <= ?";
                if (!itemTypes.isEmpty()) {
                    selection += " AND itemType IN (" + TextUtils.join(",", Collections.nCopies(itemTypes.size(), "?")) + ")";
                    args.addAll(itemTypes);
                }
                syncResult.stats.numDeletes += resolver.delete(CommunicationHistoryProvider.CONTENT_URI,
                        selection, args.toArray(new String[0]));
            }
        }
    }

    /** PUT base?untilItemId= {"isSeen":true}: every item up to untilItemId is seen. */
    private void markRead(Uri base, Bundle extras, SyncResult syncResult) throws IOException {
        String untilItemId = extras.getString("untilItemId");
        String url = base.buildUpon().appendQueryParameter("untilItemId", untilItemId).build().toString();
        HttpResponse response = HttpClient.getInstance().send(url, "{\"isSeen\":true}", JSON);
        if (isSuccess(response, syncResult)) {
            ContentValues values = new ContentValues();
            values.put("isSeen", "true");
            syncResult.stats.numUpdates += EvrizoApplication.getInstance().getContentResolver().update(
                    CommunicationHistoryProvider.CONTENT_URI, values, "itemId <= ?", new String[] {untilItemId});
            new BadgeManager(EvrizoApplication.getInstance()).update(true);
        }
    }

    /** PUT base/{itemId} {"isPlayed":true} for each listed voicemail. */
    private void markPlayed(Uri base, Bundle extras, SyncResult syncResult) throws IOException {
        int count = extras.getInt("count", 0);
        for (int i = 0; i < count; i++) {
            String itemId = extras.getString("itemId" + i);
            String url = base.buildUpon().appendPath(itemId).build().toString();
            HttpResponse response = HttpClient.getInstance().send(url, "{\"isPlayed\":true}", JSON);
            if (isSuccess(response, syncResult)) {
                ContentValues values = new ContentValues();
                values.put("data5", "true");
                syncResult.stats.numUpdates += EvrizoApplication.getInstance().getContentResolver().update(
                        CommunicationHistoryProvider.CONTENT_URI, values, "itemId = ?", new String[] {itemId});
            }
        }
        new BadgeManager(EvrizoApplication.getInstance()).update(true);
    }

    private void apply(ArrayList<ContentProviderOperation> operations, SyncResult syncResult) {
        try {
            EvrizoApplication.getInstance().getContentResolver().applyBatch(CommunicationHistoryProvider.AUTHORITY, operations);
        } catch (Exception e) {
            syncResult.databaseError = true;
            Logger2.error(TAG, "storing history failed: {}", e.toString());
        }
    }

    private static boolean isSuccess(HttpResponse response, SyncResult syncResult) {
        int status = response.getStatusCode();
        if (status >= 200 && status < 300) {
            return true;
        }
        syncResult.stats.numIoExceptions++;
        Logger2.error(TAG, "history request answered {} {}", status, response.getStatusMessage());
        return false;
    }

    /** The item types of the extras: "itemType", or "type_count" with "itemType0".. */
    private static List<String> itemTypes(Bundle extras) {
        List<String> itemTypes = new ArrayList<>();
        if (!TextUtils.isEmpty(extras.getString("itemType"))) {
            itemTypes.add(extras.getString("itemType"));
        }
        int typeCount = extras.getInt("type_count", 0);
        for (int i = 0; i < typeCount; i++) {
            itemTypes.add(extras.getString("itemType" + i));
        }
        return itemTypes;
    }

    private static void appendParameter(Uri.Builder builder, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(name, value);
        }
    }
}
