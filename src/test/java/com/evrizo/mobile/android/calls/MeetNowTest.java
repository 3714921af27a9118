package com.evrizo.mobile.android.calls;

import android.Manifest;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.MeetActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meet now from a chat (conferenceEnhanced on): a meeting with the chat's members is created and its web meet opened. */
public class MeetNowTest extends CallsTestSupport {

    @Test
    public void meetNowFromAChatCreatesAMeetingWithItsMembers() throws Exception {
        start();
        BelrazoChatManager chats = BelrazoChatManager.getInstance(app);
        settleUntil(chats::isChatLinked);
        AtomicReference<Chat> made = new AtomicReference<>();
        chats.getChatRepo().createGroupChat("Launch plan", new ApiCallback<Chat>() {
            @Override
            public void onCompleted(Chat chat) {
                chat.getChatDetail().inviteMembers("ORG0001", Arrays.asList("bob@example.test"), null);
                made.set(chat);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        settleUntil(() -> made.get() != null);
        chats.openChat(made.get().getId(), activity, null);
        settle();

        // the chat's menu, as the action bar makes it
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_chat_meetnow));
        settle();
        DialogFragment form = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("meet_now");
        assertNotNull(find(form.getView(), "bob@example.test"));
        // the participant search reads the address book: the form asks for the contacts permission
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Launch plan", ((EditText) form.getView().findViewById(R.id.meet_title)).getText().toString());
        form.getView().findViewById(R.id.meet_now_button).performClick();
        settleUntil(() -> !started.isEmpty());

        Intent meet = started.get(started.size() - 1);
        assertEquals(MeetActivity.class.getName(), meet.getComponent().getClassName());
        String events;
        try (Scanner s = new Scanner(new URL(backend.getBaseUrl() + "/api/event/v1/?t=" + backend.getTicket()).openStream(),
                StandardCharsets.UTF_8.name())) {
            events = s.useDelimiter("\\A").next();
        }
        assertTrue(events, events.matches("(?s).*\"name\":\"Launch plan\".*\"id\":\"bob@example.test\".*\"belrazoBinderId\":\"" + made.get().getId() + "\".*"));
    }
}
