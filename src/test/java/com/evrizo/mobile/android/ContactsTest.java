package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.fragments.ContactDetailsFragment;
import com.evrizo.mobile.android.ui.fragments.ContactInfoFragment;
import com.evrizo.mobile.android.ui.fragments.ContactsFragment;
import com.evrizo.mobile.android.ui.fragments.VoicemailFragment;
import com.evrizo.mobile.android.ui.fragments.UserProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Telephone;

/** The buddy list, a contact's details, the profile, avatar and vCard sync, sharing and adding a contact. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ContactsTest {

    private BackendServer backend;
    private MainFragmentActivity main;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        main = startConfigured(backend).get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void homeListsTheBuddyListAndAnItemOpensTheContactsDetails() throws Exception {
        assertTrue(until(() -> names(homeList()).equals(Arrays.asList("Bob Baker", "Carol Chen"))));
        homeList().performItemClick(null, 0, 0);
        assertTrue(until(() -> shown() instanceof ContactDetailsFragment && texts(shown().getView()).contains("+15555550192")));
        String screen = texts(shown().getView());
        assertTrue(screen, screen.contains("Bob Baker\n") && screen.contains("Quarterly review until 11")
                && screen.contains("Mobile\n+15555550192") && screen.contains("Example Corp, Sales")
                && screen.contains("Office\nBuilding A, 2nd floor"));
        // the avatar the backend serves (8x8), not the placeholder
        assertTrue(until(() -> ((BitmapDrawable) ((ImageView) shown().getView().findViewById(R.id.user_avatar)).getDrawable())
                .getBitmap().getWidth() == 8));
    }

    @Test
    public void vcardAndAvatarSyncLoadTheContactAskedFor() throws Exception {
        String ownName = AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserDisplayName, null);
        VcardSyncManager.getInstance().startSync("bob@example.test");
        ContactAvatarManager.getInstance().loadAvatar("bob@example.test", "3");
        assertTrue(until(() -> count(ContactsProvider.rawDataUri, "cid = ? AND type = 10 AND data1 = ?", "bob@example.test", "+15555550192") == 1
                && count(Uri.withAppendedPath(ContactsProvider.imageUri, "bob@example.test"), "data IS NOT NULL") == 1));
        // someone else's vCard does not rename the user
        assertEquals(ownName, AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserDisplayName, null));
        assertNotEquals("Bob Baker", ownName);
    }

    @Test
    public void profileScreenShowsTheUser() throws Exception {
        Bundle args = new Bundle();
        args.putString("id", "alice@example.test");
        main.showUserFragment(args);
        assertTrue(until(() -> shown() instanceof UserProfileFragment && texts(shown().getView()).contains("+15555550101")));
        assertTrue(until(() -> texts(shown().getView()).contains("Available")));
        assertTrue(texts(shown().getView()).contains("Example Corp"));
        assertEquals("Alice Example", AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserDisplayName, null));
    }

    @Test
    public void sharedContactIsAVcardThatOpensTheAddContactFormAndIsSavedAsPersonalContact() throws Exception {
        main.showContactDetails("bob@example.test", "Bob Baker", null, null, null);
        assertTrue(until(() -> shown() instanceof ContactDetailsFragment));
        shadowOf(main.getApplication()).clearNextStartedActivities();
        shown().getView().findViewById(R.id.user_share).performClick();
        List<Intent> started = new ArrayList<>();
        assertTrue(until(() -> started.add(shadowOf(main.getApplication()).getNextStartedActivity()) && started.get(started.size() - 1) != null));
        Intent chooser = started.get(started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri vcf = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(vcf.getPath(), vcf.getPath().endsWith("Bob Baker.vcf"));
        VCard card;
        try (InputStream in = main.getContentResolver().openInputStream(vcf)) {
            card = Ezvcard.parse(in).first();
        }
        assertEquals("Bob Baker", card.getFormattedName().getValue());
        assertEquals(Arrays.asList("Example Corp", "Sales"), card.getOrganization().getValues());
        List<String> numbers = new ArrayList<>();
        for (Telephone tel : card.getTelephoneNumbers()) {
            numbers.add(tel.getTypes() + " " + tel.getText());
        }
        assertEquals(Arrays.asList("[work] +15555550102", "[cell] +15555550192", "[home] +15555550182"), numbers);
        assertEquals("bob.baker@example.test", card.getEmails().get(0).getValue());

        // a shared vCard opens the add-contact form filled from it; saving makes it a personal contact
        main.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, vcf));
        assertTrue(until(() -> form() != null && form().getView() != null));
        View view = form().getView();
        assertEquals("Bob", ((EditText) view.findViewById(R.id.private_contact_given)).getText().toString());
        assertEquals("Example Corp", ((EditText) view.findViewById(R.id.private_contact_company)).getText().toString());
        assertTrue(texts(view).contains("+15555550192"));
        ((EditText) view.findViewById(R.id.private_contact_given)).setText("Robert");
        view.findViewById(R.id.private_contact_save).performClick();
        assertTrue(until(() -> count(ContactsProvider.rawContactsUri, "fname = ? AND type = ? AND inlist = 1", "Robert", "PERSONAL") == 1));
        String saved = get(backend, "/api/contacts/info/example.test/personal-1@example.test");
        assertTrue(saved, saved.contains("\"Robert\"") && saved.contains("+15555550192") && saved.contains("bob.baker@example.test"));
    }

    @Test
    public void contactsTabSearchesTheDirectory() throws Exception {
        main.showTab(2);
        assertTrue(until(() -> shown() instanceof ContactsFragment));
        EditText search = (EditText) shown().getView().findViewById(R.id.contacts_search);
        search.setText("alice ex");
        ListView list = (ListView) shown().getView().findViewById(R.id.contacts_list);
        assertTrue(until(() -> names(list).equals(Arrays.asList("Alice Example"))));
        // typed a key at a time, while the search for the first key still runs (held behind another task)
        Semaphore typing = new Semaphore(0);
        TaskExecutor.execute(typing::acquireUninterruptibly);
        for (String typed : new String[] {"0", "01", "010", "0104"}) {
            search.setText(typed);
        }
        typing.release();
        assertTrue(until(() -> names(list).equals(Arrays.asList("Dave Dietrich"))));
    }

    @Test
    public void historyEntryWithoutAContactShowsItsCalls() throws Exception {
        // the history as its sync stores it: a number without a name
        for (String type : new String[] {"MISSED_CALL", "VOICEMAIL"}) {
            ContentValues entry = new ContentValues();
            entry.put("itemType", type);
            entry.put("number", "+15555550109");
            main.getContentResolver().insert(ContactsProvider.historyUri, entry);
        }
        main.showTab(4);
        assertTrue(until(() -> shown() instanceof VoicemailFragment && shown().getView() != null));
        ListView history = (ListView) shown().getView().findViewById(R.id.history_list);
        assertTrue(until(() -> history.getCount() > 0));
        history.performItemClick(null, 0, 0);
        assertTrue(until(() -> shown() instanceof ContactInfoFragment && texts(shown().getView()).contains("VOICEMAIL")));
        String screen = texts(shown().getView());
        assertTrue(screen, screen.startsWith("+15555550109\n") && screen.contains("MISSED_CALL"));
    }

    @Test
    public void removingAContactTellsTheServer() throws Exception {
        assertTrue(until(() -> names(homeList()).size() == 2));
        main.getContentResolver().delete(Uri.withAppendedPath(ContactsProvider.contactsUri, "carol@example.test"), null, null);
        assertTrue(until(() -> names(homeList()).equals(Arrays.asList("Bob Baker"))));
        assertTrue(!get(backend, "/api/buddy_list/example.test/alice").contains("carol@example.test"));
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private DialogFragment form() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("addeditprivatecontactfragment");
    }

    private ListView homeList() {
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContentValues row = (ContentValues) list.getAdapter().getItem(i);
            names.add(row.getAsString("fname") + " " + row.getAsString("lname"));
        }
        return names;
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = main.getContentResolver().query(uri, null, selection, args, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
