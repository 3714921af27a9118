package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.app;
import static com.evrizo.mobile.android.ShellTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.contacts.ContactSyncService;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** The settings' contact-sync switch puts the favourites into Android's contacts, and takes them out. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    @Test
    public void switchOnSyncsTheFavouritesWithGroupAndPhotoAndSwitchOffRemovesTheAccount() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            MainFragmentActivity activity = ShellTestSupport.startConfigured(backend).get();
            Uri bobAvatar = Uri.withAppendedPath(ContactsProvider.imageUri, "bob@example.test");
            // The favourites list, read as the contacts screen reads it, brings the buddy list in.
            app().getContentResolver().query(ContactsProvider.contactsUri, null, null, null, null).close();
            assertTrue(until(() -> blob(bobAvatar, "data", null) != null));

            ShellTestSupport.clickSetting(activity, "contact_settings", "SyncFavorites");

            Account[] accounts = AccountManager.get(app()).getAccountsByType("com.evrizo.mobile.android.destiny");
            assertEquals(1, accounts.length);
            assertTrue(ShadowContentResolver.getStatus(accounts[0], ContactsContract.AUTHORITY).syncRequests > 0);
            ShellTestSupport.runSync(ContactSyncService.class, accounts[0]);

            assertEquals(List.of("Bob", "Carol"), texts(Data.CONTENT_URI, CommonDataKinds.StructuredName.GIVEN_NAME,
                    Data.MIMETYPE + " = ?", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
            assertEquals(List.of("bob@example.test", "carol@example.test"), texts(ContactsContract.RawContacts.CONTENT_URI,
                    ContactsContract.RawContacts.SOURCE_ID, ContactsContract.RawContacts.ACCOUNT_NAME + " = ?", accounts[0].name));
            String group = texts(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups._ID,
                    ContactsContract.Groups.TITLE + " = ?", app().getString(R.string.app_name)).get(0);
            assertEquals(List.of(group, group), texts(Data.CONTENT_URI, CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                    Data.MIMETYPE + " = ?", CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE));
            assertArrayEquals(blob(bobAvatar, "data", null), blob(Data.CONTENT_URI, CommonDataKinds.Photo.PHOTO,
                    CommonDataKinds.Photo.CONTENT_ITEM_TYPE));

            ShellTestSupport.clickSetting(activity, "contact_settings", "SyncFavorites");
            assertEquals(0, AccountManager.get(app()).getAccountsByType("com.evrizo.mobile.android.destiny").length);
            assertEquals(0, AppPreferences.getInstance().getInt(AppPreferences.PrefKey.ContactSync, -1));
        } finally {
            backend.stop();
        }
    }

    private static List<String> texts(Uri uri, String column, String selection, String arg) {
        List<String> texts = new ArrayList<String>();
        try (Cursor cursor = app().getContentResolver().query(uri, new String[] {column}, selection, new String[] {arg}, column)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(0));
            }
        }
        return texts;
    }

    private static byte[] blob(Uri uri, String column, String mimeType) {
        try (Cursor cursor = app().getContentResolver().query(uri, new String[] {column}, mimeType == null ? null : Data.MIMETYPE + " = ?",
                mimeType == null ? null : new String[] {mimeType}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }
}
