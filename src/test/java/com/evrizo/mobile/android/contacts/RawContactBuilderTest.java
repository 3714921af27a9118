package com.evrizo.mobile.android.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.evrizo.mobile.android.sync.SyncBatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The raw contact and data rows RawContactBuilder queues, applied to the contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class RawContactBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachContactsDataPointsAtItsOwnRawContactInOneSharedGroup() throws Exception {
        SyncBatch batch = new SyncBatch();
        RawContactBuilder.create(context, "bob@x", "Acct", batch).addName("Bob", "Baker")
                .addPhone("+1555", CommonDataKinds.Phone.TYPE_WORK).addToGroup(0, "Acct").addPhoto(new byte[] {1, 2});
        RawContactBuilder.create(context, "carol@x", "Acct", batch).addName("Carol", null).addToGroup(0, "Acct");
        batch.apply(context.getContentResolver());

        assertEquals(List.of("bob@x 1 Acct", "carol@x 1 Acct"), rows(RawContacts.CONTENT_URI,
                RawContacts.SOURCE_ID + " || ' ' || " + RawContacts.RAW_CONTACT_IS_READ_ONLY + " || ' ' || " + RawContacts.ACCOUNT_NAME));
        assertEquals(List.of("1"), rows(Groups.CONTENT_URI, "count(*)"));
        String bob = rows(RawContacts.CONTENT_URI, RawContacts._ID).get(0);
        String carol = rows(RawContacts.CONTENT_URI, RawContacts._ID).get(1);
        assertEquals(List.of(bob + " " + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + " Bob",
                bob + " " + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + " +1555",
                bob + " " + CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + " 1",
                bob + " " + CommonDataKinds.Photo.CONTENT_ITEM_TYPE + " 2",
                carol + " " + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + " Carol",
                carol + " " + CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + " 1"),
                rows(Data.CONTENT_URI, Data.RAW_CONTACT_ID + " || ' ' || " + Data.MIMETYPE + " || ' ' || ifnull(data1, ifnull(data2, length(data15)))"));
    }

    @Test
    public void emptyValuesAddNoRows() throws Exception {
        SyncBatch batch = new SyncBatch();
        RawContactBuilder.create(context, "dave@x", "Acct", batch).addName("", null).addPhone(null, 0).addEmail("", 0).addPhoto(new byte[0]);
        batch.apply(context.getContentResolver());
        assertEquals(List.of("1"), rows(RawContacts.CONTENT_URI, "count(*)"));
        assertEquals(List.of("0"), rows(Data.CONTENT_URI, "count(*)"));
    }

    private List<String> rows(Uri uri, String column) {
        List<String> rows = new ArrayList<String>();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }
}
