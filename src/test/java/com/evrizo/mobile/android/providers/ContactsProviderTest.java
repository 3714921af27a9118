package com.evrizo.mobile.android.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.SearchManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evrizo.mobile.android.VcardShare;
import com.evrizo.mobile.android.contacts.json.BatchResultListener;
import com.evrizo.mobile.android.contacts.json.VcardJsonSender;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.google.gson.Gson;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ezvcard.parameter.TelephoneType;

/** The store's uris (list, search, suggestions, vCard rows, delete, images, avatar files) and the vCard mapping. */
@RunWith(RobolectricTestRunner.class)
public class ContactsProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void contact(String id, String first, String last, String type, int inlist) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("fname", first);
        values.put("lname", last);
        values.put("pnumber", "+1 " + first);
        values.put("type", type);
        values.put("inlist", inlist);
        values.put("vcardSync", System.currentTimeMillis());
        values.put("imgSync", "UPDATING");
        resolver.insert(ContactsProvider.contactsUri, values);
    }

    private void data(String cid, int type, String data1) {
        ContentValues values = new ContentValues();
        values.put("cid", cid);
        values.put("type", type);
        values.put("data1", data1);
        resolver.insert(Uri.withAppendedPath(ContactsProvider.vcardUri, cid), values);
    }

    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        return values;
    }

    @Test
    public void listSearchSuggestionsAndVcardRows() {
        contact("bob@example.test", "Bob", "Baker", "BUSINESS", 1);
        contact("carol@example.test", "Carol", "Chen", "BUSINESS", 0);
        data("bob@example.test", 10, "+15555550192");
        data("bob@example.test", 14, "1 Example Street");
        data("bob@example.test", 5, "not a detail");

        assertEquals(Arrays.asList("bob@example.test"), column(ContactsProvider.contactsUri, "id"));
        assertEquals(Arrays.asList("carol@example.test"), column(Uri.withAppendedPath(ContactsProvider.contactsUri, "CAR"), "id"));
        // a number among the contact's vCard rows finds it too
        assertEquals(Arrays.asList("bob@example.test"), column(Uri.withAppendedPath(ContactsProvider.contactsUri, "+1555555019"), "id"));

        Uri suggest = Uri.parse("content://com.evrizo.mobile.android.destiny.contact/search_suggest_query/bo");
        assertEquals(Arrays.asList("Bob Baker"), column(suggest, SearchManager.SUGGEST_COLUMN_TEXT_1));
        assertEquals(Arrays.asList("+1 Bob"), column(suggest, SearchManager.SUGGEST_COLUMN_TEXT_2));
        assertEquals(Arrays.asList("content://com.evrizo.mobile.android.destiny.contact/image/bob@example.test"),
                column(suggest, SearchManager.SUGGEST_COLUMN_ICON_1));
        assertEquals("vnd.android.cursor.dir/vnd.android.search.suggest", resolver.getType(suggest));

        // only the detail types, by type
        assertEquals(Arrays.asList("10", "14"), column(Uri.withAppendedPath(ContactsProvider.vcardUri, "bob@example.test"), "type"));
    }

    @Test
    public void deletingKeepsAFavouriteMarkedAndRemovesAPersonalContact() {
        contact("bob@example.test", "Bob", "Baker", "BUSINESS", 1);
        contact("personal-1@example.test", "Robert", "Baker", "PERSONAL", 1);
        resolver.delete(Uri.withAppendedPath(ContactsProvider.contactsUri, "bob@example.test"), null, null);
        resolver.delete(Uri.withAppendedPath(ContactsProvider.contactsUri, "personal-1@example.test"), null, null);
        assertEquals(Arrays.asList("DELETING"), column(ContactsProvider.rawContactsUri, "contactSync"));
    }

    @Test
    public void storingAnAvatarMarksItSyncedAndServesIt() throws Exception {
        contact("bob@example.test", "Bob", "Baker", "BUSINESS", 1);
        ContentValues image = new ContentValues();
        image.put("cid", "bob@example.test");
        image.put("data", new byte[] {1, 2, 3});
        resolver.insert(Uri.withAppendedPath(ContactsProvider.imageUri, "bob@example.test"), image);
        assertNotEquals("UPDATING", column(ContactsProvider.rawContactsUri, "imgSync").get(0));
        assertEquals(Arrays.asList("bob@example.test"), column(Uri.withAppendedPath(ContactsProvider.imageUri, "bob@example.test"), "cid"));
        // and is served as a file
        try (InputStream in = resolver.openInputStream(Uri.withAppendedPath(ContactsProvider.imageUri, "bob@example.test"))) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void vcardMapsToStoreRowsAndSharedTelephoneTypes() throws Exception {
        VcardDTO vcard = new Gson().fromJson("{\"Description\":{\"FN\":\"Bob Baker\",\"N\":{\"Family\":\"Baker\",\"Given\":\"Bob\"},"
                + "\"ORG\":{\"Orgname\":\"Example Corp\",\"Orgunit\":\"Sales\"},\"EMAIL\":{\"value\":\"bob@mail.test\"},"
                + "\"TEL\":[{\"value\":\"+1001\",\"type\":[{\"resource\":\"work\"}]},{\"value\":\"+1002\",\"type\":[{\"resource\":\"cell\"}]},"
                + "{\"value\":\"+1003\",\"type\":[{\"resource\":\"fax\"}]}],\"ADR\":{\"Street\":\"1 Main\",\"Locality\":\"Springfield\"},"
                + "\"field\":[{\"value\":\"Account Manager\",\"id\":\"title\"}]}}", VcardDTO.class);
        final List<ContentProviderOperation> operations = new ArrayList<>();
        VcardJsonSender.getInstance().parse(vcard, "bob@example.test", new BatchResultListener() {
            @Override
            public void onSuccess(ArrayList<ContentProviderOperation> built) {
                operations.addAll(built);
            }

            @Override
            public void onError(JSONException e) {
                throw new AssertionError(e);
            }
        });
        resolver.applyBatch("com.evrizo.mobile.android.destiny.contact", new ArrayList<>(operations));
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(ContactsProvider.rawDataUri, null, "cid = ?", new String[] {"bob@example.test"}, "type")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getInt(cursor.getColumnIndex("type")) + " " + cursor.getString(cursor.getColumnIndex("data1"))
                        + " " + cursor.getString(cursor.getColumnIndex("data2")));
            }
        }
        assertEquals(Arrays.asList("1 Bob Baker null", "2 Bob Baker", "3 Example Corp Sales", "7 bob@mail.test null",
                "8 +1001 work", "10 +1002 cell", "11 +1003 fax", "14 1 Main Springfield", "100 Account Manager title"), rows);

        assertEquals(TelephoneType.CELL, VcardShare.parseTelephoneType("cell,voice"));
        assertEquals(TelephoneType.HOME, VcardShare.parseTelephoneType("home,voice"));
        assertEquals(TelephoneType.WORK, VcardShare.parseTelephoneType("work,voice"));
        assertEquals(TelephoneType.FAX, VcardShare.parseTelephoneType("work,fax"));
        assertNull(VcardShare.parseTelephoneType("cell"));
    }
}
