package com.evrizo.mobile.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrizo.mobile.android.contacts.json.ContactCallback;
import com.evrizo.mobile.android.contacts.json.JsonContactParser;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.EnumUtils;
import org.json.JSONException;

/**
 * Keeps the contacts table in step with the server: the favourites (buddy list, inlist = 1) and
 * the results of directory searches (lastMatch = the query). Requests run on TaskExecutor; a
 * buddy list refresh happens at most once per TimeoutUpdateFromServer unless forced.
 */
public class ContactsManager {
    private static final String TAG = "ContactsManager";
    private static ContactsManager instance;
    private boolean syncEnabled = true;
    private boolean refreshing;
    private long lastRefresh;
    /** The newest directory query asked for while a refresh ran; it is searched once that ends. */
    private String pendingQuery;

    /**
     * The access a contact is given to one's presence (or to an event of it).
     */
    public enum PresenceAccesRight implements Parcelable {
        NONE, LIMITED, FULL;

        /** The right of that name, ignoring case; NONE for anything else. */
        public static PresenceAccesRight fromString(String name) {
            return EnumUtils.getEnumIgnoreCase(PresenceAccesRight.class, name, NONE);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(name());
        }

        public static final Creator<PresenceAccesRight> CREATOR = new Creator<PresenceAccesRight>() {
            @Override
            public PresenceAccesRight createFromParcel(Parcel in) {
                return PresenceAccesRight.valueOf(in.readString());
            }

            @Override
            public PresenceAccesRight[] newArray(int size) {
                return new PresenceAccesRight[size];
            }
        };
    }

    public static synchronized ContactsManager getInstance() {
        if (instance == null) {
            instance = new ContactsManager();
        }
        return instance;
    }

    /** The buddy list is asked for once the mobile config (the user's domain) is there, when due. */
    private ContactsManager() {
        UserConfigManager.getInstance().addListener(new StatusListener() {
            @Override
            public void onUpdated() {
                refreshContacts("");
            }

            @Override
            public void onBeforeUpdate() {
            }

            @Override
            public void onError(int code, Throwable exception) {
            }
        });
    }

    /**
     * An empty query refreshes the buddy list (when due); any other query searches the directory
     * and stores the matches.
     */
    public synchronized void refreshContacts(final String query) {
        long timeout = Long.parseLong(AppPreferences.getInstance().getString(AppPreferences.PrefKey.TimeoutUpdateFromServer, "30000"));
        if (refreshing && !TextUtils.isEmpty(query)) {
            pendingQuery = query;
        }
        // Without a server nothing is asked, and nothing counts as refreshed.
        if (!syncEnabled || refreshing || ApiUris.buddyListUri() == null
                || (TextUtils.isEmpty(query) && lastRefresh + timeout > System.currentTimeMillis())) {
            return;
        }
        refreshing = true;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(query);
                } finally {
                    synchronized (ContactsManager.this) {
                        refreshing = false;
                        if (TextUtils.isEmpty(query)) {
                            lastRefresh = System.currentTimeMillis();
                        }
                        String next = pendingQuery;
                        pendingQuery = null;
                        if (next != null) {
                            refreshContacts(next);
                        }
                    }
                }
            }
        });
    }

    /** Allows syncing again; force refreshes the buddy list now. */
    public void sync(boolean force) {
        synchronized (this) {
            syncEnabled = true;
            if (force) {
                lastRefresh = 0;
            }
        }
        refreshContacts("");
    }

    /** No requests until sync is called again (e.g. while offline). */
    public synchronized void stopSync() {
        syncEnabled = false;
    }

    /**
     * Tells the server about a contact the user deleted: a favourite (its row is still there,
     * marked DELETING) leaves the buddy list, a personal contact (its row is gone) is deleted.
     */
    public void onContactDeleted(final String contactId) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = EvrizoApplication.getInstance().getContentResolver();
                Cursor cursor = resolver.query(ContactsProvider.rawContactsUri, new String[] {"id"}, "id = ?",
                        new String[] {contactId}, null);
                boolean favourite = cursor != null && cursor.getCount() > 0;
                if (cursor != null) {
                    cursor.close();
                }
                Uri base = favourite ? ApiUris.buddyListUri() : ApiUris.personalContactsUri();
                if (base == null) {
                    return;
                }
                try {
                    HttpResponse response = HttpClient.getInstance().delete(base.buildUpon().appendPath(contactId).build().toString());
                    if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                        if (favourite) {
                            ContentValues values = new ContentValues();
                            values.put("inlist", 0);
                            values.put("contactSync", System.currentTimeMillis());
                            resolver.update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), values, null, null);
                        }
                        resolver.notifyChange(ContactsProvider.contactsUri, null);
                    } else {
                        response.handleError();
                    }
                } catch (IOException e) {
                    Logger2.error(TAG, "deleting {} failed: {}", contactId, e.getMessage());
                }
            }
        });
    }

    /**
     * GET the buddy list (ApiUris.buddyListUri()) or the directory search
     * (ApiUris.contactsListUri()?query=) and store the contacts.
     */
    private void fetch(String query) {
        Uri uri = TextUtils.isEmpty(query) ? ApiUris.buddyListUri() : ApiUris.contactsListUri();
        if (uri == null) {
            return;
        }
        if (!TextUtils.isEmpty(query)) {
            uri = uri.buildUpon().appendQueryParameter("query", query).build();
        }
        try {
            HttpResponse response = HttpClient.getInstance().get(uri.toString());
            if (response.getStatusCode() != 200) {
                response.handleError();
                return;
            }
            final List<ContentValues> contacts = new ArrayList<>();
            final boolean[] failed = {false};
            JsonContactParser.parse(response.getBody(), new ContactCallback() {
                @Override
                public void onContact(ContentValues contactValues) {
                    contacts.add(contactValues);
                }

                @Override
                public void onError(JSONException e) {
                    Logger2.error(TAG, "contact list unreadable: {}", e.getMessage());
                    failed[0] = true;
                }
            });
            if (!failed[0] || !TextUtils.isEmpty(query)) {
                store(contacts, query);
            }
        } catch (IOException e) {
            Logger2.error(TAG, "contact list request failed: {}", e.getMessage());
        }
    }

    /**
     * Updates or inserts each contact. A new contact, or a changed image or vCard version, is
     * marked UPDATING so it is loaded on its next query. After a buddy list refresh, favourites
     * the server no longer lists leave the list.
     */
    private void store(List<ContentValues> contacts, String query) {
        ContentResolver resolver = EvrizoApplication.getInstance().getContentResolver();
        Map<String, String[]> known = new HashMap<>();
        Cursor cursor = resolver.query(ContactsProvider.rawContactsUri, new String[] {"id", "imgver", "vcaver", "inlist"},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(0), new String[] {cursor.getString(1), cursor.getString(2), cursor.getString(3)});
            }
            cursor.close();
        }
        boolean buddyList = TextUtils.isEmpty(query);
        for (ContentValues values : contacts) {
            String id = values.getAsString("id");
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (buddyList) {
                values.put("inlist", 1);
            } else {
                values.put("lastMatch", query);
            }
            String[] stored = known.remove(id);
            if (stored != null) {
                if (values.containsKey("imgver") && !TextUtils.equals(values.getAsString("imgver"), stored[0])) {
                    values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                }
                if (values.containsKey("vcaver") && !TextUtils.equals(values.getAsString("vcaver"), stored[1])) {
                    values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                }
                resolver.update(Uri.withAppendedPath(ContactsProvider.contactsUri, id), values, null, null);
            } else {
                if (!values.containsKey("imgver")) {
                    values.put("imgver", "1");
                }
                values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                resolver.insert(ContactsProvider.contactsUri, values);
            }
        }
        if (buddyList) {
            for (Map.Entry<String, String[]> left : known.entrySet()) {
                if ("1".equals(left.getValue()[2])) {
                    ContentValues values = new ContentValues();
                    values.put("inlist", 0);
                    resolver.update(Uri.withAppendedPath(ContactsProvider.contactsUri, left.getKey()), values, null, null);
                }
            }
        }
        resolver.notifyChange(ContactsProvider.contactsUri, null);
    }
}
