package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.backend.BackendServer;
import com.evrizo.backend.EventChannelHub;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** IM over the event channel in the messages tab, its notification and the notification's tap. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
    /**
     * The app answers a delivered message in its next poll; when the answer is queued just after a
     * poll went out, it waits for that poll, which the backend holds up to 20 s.
     */
    private static final long ANSWERED_MILLIS = 25000;

    private BackendServer backend;
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity main;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        controller = startConfigured(backend);
        main = controller.get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void messagesGoBothWaysInTheMessagesTab() throws Exception {
        EventChannelHub channel = backend.getEventChannel();
        String id = channel.deliver("bob@example.test", "Bob Baker", "Hi Alice");
        assertTrue(until(() -> channel.delivered(id).status == 200, ANSWERED_MILLIS));
        // a second message in a row from the same party joins the first one's row
        String next = channel.deliver("bob@example.test", "Bob Baker", "Are you there?");
        assertTrue(until(() -> channel.delivered(next).status == 200, ANSWERED_MILLIS));

        main.showTab(7);
        main.getSupportFragmentManager().executePendingTransactions();
        ListView conversations = (ListView) main.findViewById(R.id.messages_conversations);
        assertTrue(until(() -> conversations.getCount() == 1));
        conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
        ListView messages = (ListView) main.findViewById(R.id.messages_list);
        assertTrue(until(() -> messages.getCount() == 1 && text(messages, 0).equals("Hi Alice\nAre you there?")));

        ((EditText) main.findViewById(R.id.messages_input)).setText("Hello Bob");
        main.findViewById(R.id.messages_send).performClick();
        assertTrue(until(() -> channel.sentByUser().size() == 1));
        EventChannelHub.ImMessage sent = channel.sentByUser().get(0);
        assertEquals("bob@example.test", sent.to);
        assertEquals("Hello Bob", sent.body);
        assertTrue(until(() -> messages.getCount() == 2));

        // Bob answers in the same conversation, which is on screen: it shows there, read, without a notification
        String answer = channel.deliver("bob@example.test", "Bob Baker", "How are you?");
        assertTrue(until(() -> messages.getCount() == 3));
        assertTrue(until(() -> channel.delivered(answer).status == 200, ANSWERED_MILLIS));
        assertEquals(1, conversations.getCount());
        // IM notifications are the only ones on the channel with sound
        assertTrue(shadowOf(notifications()).getAllNotifications().stream()
                .noneMatch(n -> "evrizo_app_notifications_channel".equals(n.getChannelId())));
        // the conversation's title opens the other party's profile
        main.findViewById(R.id.messages_title).performClick();
        assertTrue(until(() -> shown().getClass().getSimpleName().equals("UserProfileFragment")));
        assertEquals("bob@example.test", shown().getArguments().getString("id"));
    }

    @Test
    public void messageNotificationTapOpensTheSendersProfile() throws Exception {
        backend.getEventChannel().deliver("carol@example.test", "Carol Chen", "Call me");
        assertTrue(until(() -> shadowOf(notifications()).size() == 1));
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.notification_im, "Carol Chen"), shadowOf(notification).getContentTitle());
        assertEquals("Call me", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));

        notification.contentIntent.send();
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(until(() -> shown().getClass().getSimpleName().equals("UserProfileFragment")));
        assertEquals("carol@example.test", shown().getArguments().getString("id"));
        assertEquals("Carol Chen", main.getSupportActionBar().getTitle());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
