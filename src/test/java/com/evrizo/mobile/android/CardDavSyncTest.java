package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.app;
import static com.evrizo.mobile.android.ShellTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.carddav.syncadapter.CardDavSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** With CardDAV on in the config, the contact-sync switch brings the address book's cards in. */
@RunWith(RobolectricTestRunner.class)
public class CardDavSyncTest {

    @Test
    public void switchOnWithCardDavSyncsTheAddressBook() throws Exception {
        File config = new File(System.getProperty("user.dir"), "target/user-config-carddav.json");
        String text = new String(Files.readAllBytes(new File(System.getProperty("user.dir"), "stubs/user-config.json").toPath()), StandardCharsets.UTF_8);
        Files.write(config.toPath(), text.replace("{\"name\": \"cardDav\", \"enabled\": \"false\"}",
                "{\"name\": \"cardDav\", \"enabled\": \"true\"}").getBytes(StandardCharsets.UTF_8));
        BackendServer backend = BackendServer.start(0, config.getPath());
        try {
            ShellTestSupport.clickSetting(ShellTestSupport.startConfigured(backend).get(), "contact_settings", "SyncFavorites");
            assertEquals(2, AppPreferences.getInstance().getInt(AppPreferences.PrefKey.ContactSync, -1));
            Account[] accounts = AccountManager.get(app()).getAccountsByType("com.evrizo.mobile.android.destiny.carddav");
            assertEquals(1, accounts.length);
            assertTrue(until(() -> ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY)));
            ShellTestSupport.runSync(CardDavSyncService.class, accounts[0]);

            assertEquals(List.of("Alice", "Bob", "Carol", "Dave"), texts(CommonDataKinds.StructuredName.GIVEN_NAME,
                    CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
            assertEquals(List.of("bob.baker@example.test"), texts(CommonDataKinds.Email.ADDRESS, CommonDataKinds.Email.CONTENT_ITEM_TYPE));
        } finally {
            backend.stop();
        }
    }

    private static List<String> texts(String column, String mimeType) {
        List<String> texts = new ArrayList<String>();
        try (Cursor cursor = app().getContentResolver().query(Data.CONTENT_URI, new String[] {column}, Data.MIMETYPE + " = ?",
                new String[] {mimeType}, column)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(0));
            }
        }
        return texts;
    }
}
