package com.evrizo.mobile.android.conference;

import static com.evrizo.mobile.android.ShellTestSupport.startConfigured;
import static com.evrizo.mobile.android.ShellTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.evrizo.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Participants from the directory search and the address book (the platform's contacts provider), as the participant field's adapter lists them. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantAdapterTest {

    private BackendServer backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void typingListsMatchingDirectoryAndPhoneContacts() throws Exception {
        backend = BackendServer.start(0);
        startConfigured(backend);
        // the device's address book holds Bob Baker too, with his mobile and home e-mail
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues local = new ContentValues();
        local.putNull(RawContacts.ACCOUNT_NAME);
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, local));
        addData(resolver, id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Bob Baker");
        addData(resolver, id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1111", Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE));
        addData(resolver, id, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "bob@home.test");

        ParticipantAdapter adapter = new ParticipantAdapter(RuntimeEnvironment.getApplication());
        // a query with a space reaches the directory as typed; the address book's matches follow
        adapter.getFilter().filter("bob baker");
        assertTrue(until(() -> rows(adapter).size() == 3));
        assertEquals(Arrays.asList("Bob Baker Example Corp", "Bob Baker +1111", "Bob Baker bob@home.test"), rows(adapter));
    }

    private static void addData(ContentResolver resolver, long rawContactId, String mimetype, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimetype);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        resolver.insert(Data.CONTENT_URI, values);
    }

    private static List<String> rows(ParticipantAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Participant p = adapter.getItem(i);
            String second = p.getNotes();
            for (String contact : new String[] {p.getEmail(), p.getBusinessPhone(), p.getMobilePhone()}) {
                second = TextUtils.isEmpty(contact) ? second : contact;
            }
            rows.add(p.getFirstName() + " " + p.getLastName() + " " + second);
        }
        return rows;
    }
}
