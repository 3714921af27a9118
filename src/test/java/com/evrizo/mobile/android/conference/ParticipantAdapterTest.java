package com.evrizo.mobile.android.conference;

import static com.evrizo.mobile.android.ShellTestSupport.startConfigured;
import static com.evrizo.mobile.android.ShellTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evrizo.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** K7: participants from the directory search and the address book, as the participant field's adapter lists them. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantAdapterTest {

    private BackendServer backend;

    /** The device's address book: Ann Lee (mobile, ann@home.test) and Anna Park (work, anna@work.test). */
    public static class AddressBook extends ContentProvider {
        private static final Object[][] PEOPLE = {{"1", "Ann Lee", "+1111", 2, "ann@home.test"}, {"2", "Anna Park", "+2222", 3, "anna@work.test"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor;
            if (uri.getPath().startsWith("/data/phones")) {
                cursor = new MatrixCursor(new String[] {"data1", "data2"});
            } else if (uri.getPath().startsWith("/data/emails")) {
                cursor = new MatrixCursor(new String[] {"contact_id", "display_name", "data1"});
            } else {
                cursor = new MatrixCursor(new String[] {"_id", "display_name", "lookup", "has_phone_number", "photo_id"});
            }
            Matcher like = Pattern.compile("LIKE '%(.*?)%'").matcher(String.valueOf(selection));
            for (Object[] person : PEOPLE) {
                if (uri.getPath().startsWith("/data/phones") && person[0].equals(args[0])) {
                    cursor.addRow(new Object[] {person[2], person[3]});
                } else if (uri.getPath().startsWith("/data/emails") && person[0].equals(args[0])) {
                    cursor.addRow(new Object[] {person[0], person[1], person[4]});
                } else if (uri.getPath().startsWith("/contacts") && like.find(0)
                        && ((String) person[1]).toLowerCase().contains(like.group(1).toLowerCase())) {
                    cursor.addRow(new Object[] {person[0], person[1], "key" + person[0], 1, 0});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void typingListsMatchingDirectoryAndPhoneContacts() throws Exception {
        backend = BackendServer.start(0);
        startConfigured(backend);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        ParticipantAdapter adapter = new ParticipantAdapter(RuntimeEnvironment.getApplication());
        // a query with a space reaches the directory as typed
        adapter.getFilter().filter("bob baker");
        assertTrue(until(() -> rows(adapter).equals(Arrays.asList("Bob Baker Example Corp"))));

        // each phone contact with its own numbers and emails
        adapter.getFilter().filter("ann");
        assertTrue(until(() -> rows(adapter).size() == 4));
        assertEquals(Arrays.asList("Ann Lee +1111", "Ann Lee ann@home.test", "Anna Park +2222", "Anna Park anna@work.test"), rows(adapter));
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
