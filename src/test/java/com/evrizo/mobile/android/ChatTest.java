package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ChatStore;
import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.BelrazoClient;
import com.evrizo.mobile.android.belrazo.ChatSettingsActivity;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.belrazo.SearchChatActivity;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;
import com.evrizo.mobile.android.calls.CallsTestSupport;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import pl.aprilapps.easyphotopicker.EasyImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** M1..M7: chats from the start with collaboration on, through the chat SDK and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private BackendServer backend;
    private MainFragmentActivity main;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        main = startConfigured(backend).get();
        until(() -> ChatClient.isLinked() && !manager().getAllChats().isEmpty());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static BelrazoChatManager manager() {
        return BelrazoChatManager.getInstance(EvrizoApplication.getInstance());
    }

    @Test
    public void linksWithTheBackendsCredentialsAndRelinksWhenTheyChange() throws Exception {
        assertEquals("alice@example.test", ChatClient.getMyProfile().getUniqueId());
        BelrazoCredentialsDTO changed = BelrazoManager.getInstance().loadCredentials();
        changed.setOrgId("ORG0009");
        manager().onCredentials(changed);
        assertTrue(until(() -> !ChatClient.isLinked()));
        assertTrue(until(ChatClient::isLinked));
    }

    @Test
    public void chatsTabListsChatsWithUnreadCountsAndOpensARoom() throws Exception {
        clickMenuItem(main, "Collaboration");
        until(() -> false, 300);
        ListView list = main.findViewById(R.id.chat_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sales team", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2 unread", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        list.performItemClick(row, 0, 0);
        until(() -> false, 300);
        assertEquals("Sales team", ((TextView) main.findViewById(R.id.room_topic)).getText().toString());
        assertEquals("bob@example.test\nalice@example.test\ndave@example.test",
                ((TextView) main.findViewById(R.id.room_members)).getText().toString());
        main.findViewById(R.id.room_open_chat).performClick();
        until(() -> false, 300);
        assertTrue(find(chatView(), "price-list.pdf"));
        assertEquals(0, manager().getUnreadChatCount());
    }

    @Test
    public void settingsRenameMuteInviteAndDeleteAreReadBack() throws Exception {
        Chat chat = openChat("Launch plan");
        Intent open = pickMenuItem(R.id.menu_chat_settings);
        ChatSettingsActivity settings = Robolectric.buildActivity(ChatSettingsActivity.class, open).setup().get();
        until(() -> false, 200);
        assertEquals(main.getColor(R.color.colorPrimary), ((ColorDrawable) settings.findViewById(R.id.toolbar).getBackground()).getColor());
        EasyImage.openGallery(settings, 0); // the cover's Photos item
        File photo = new File(main.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        assertTrue(until(() -> showsPhoto(settings)));
        ChatSettingsActivity reopened = Robolectric.buildActivity(ChatSettingsActivity.class, open).setup().get();
        assertTrue(until(() -> showsPhoto(reopened)));
        settings.findViewById(R.id.topic_layout).performClick();
        answerDialog("Launch plan 2");
        settings.muteSwitch.setChecked(true);
        ((ViewGroup) settings.findViewById(R.id.members_container)).getChildAt(0).performClick(); // Invite
        answerDialog("carol@example.test");
        assertEquals("Launch plan 2", chat.getTopic());
        assertTrue(chat.isMute());
        assertTrue(until(() -> find(settings.findViewById(R.id.members_container), "carol@example.test")));

        settings.findViewById(R.id.delete_or_leave_tv).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(find(confirm.getWindow().getDecorView(), main.getString(R.string.delete_confirmation)));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(settings::isFinishing));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(until(() -> chat.getTopic() == null));
    }

    @Test
    public void searchShowsTheSdksSearchScreen() throws Exception {
        openChat("Sales team");
        SearchChatActivity search = Robolectric.buildActivity(SearchChatActivity.class, pickMenuItem(R.id.menu_chat_search)).setup().get();
        View screen = search.findViewById(R.id.root);
        EditText query = findEditText(screen);
        query.setText("price");
        assertTrue(find(screen, "price-list.pdf"));
    }

    @Test
    public void aPickedFileIsSavedIntoTheChat() throws Exception {
        Chat chat = openChat("Launch plan");
        pickFile("agenda.txt");
        assertTrue(until(() -> ChatStore.getInstance().feeds(chat.getId()).contains("agenda.txt")));
        manager().createGroupChat("Offsite", Arrays.asList("bob@example.test"), main);
        assertTrue(until(() -> chatView() != null && !chat.getId().equals(shownChat().getId())));
        String group = shownChat().getId();
        pickFile("notes.txt");
        assertTrue(until(() -> ChatStore.getInstance().feeds(group).contains("notes.txt")));
    }

    private Chat shownChat() {
        return (Chat) main.getSupportFragmentManager().findFragmentByTag("chat").getArguments().getParcelable("chatObj");
    }

    private void pickFile(String name) throws Exception {
        Button file = (Button) CallsTestSupport.find(chatView(), main.getString(R.string.file_label));
        file.performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        File picked = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("1. launch".getBytes("UTF-8"));
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void aGroupChatIsCreatedThroughTheBackendAndA1to1ChatStarts() throws Exception {
        final String[] created = new String[1];
        BelrazoClient.getInstance(main).createBinderWithUsers(true, "Offsite", Arrays.asList(participant("bob@example.test"),
                participant("dave@example.test")), new BelrazoClient.BinderCallback() {
            @Override
            public void onSuccess(String binderId) {
                created[0] = binderId;
            }

            @Override
            public void onError(int errCode, String errMessage) {
            }
        });
        assertTrue(until(() -> created[0] != null));
        Chat chat = manager().getChatById(created[0]);
        assertEquals("Offsite", chat.getTopic());
        assertEquals(3, memberCount(chat));
        assertEquals("MITEL_STREAM", chat.getTags().get("MITEL_BINDER_TYPE"));

        manager().startChatWithContact("bob@example.test", main, null);
        assertTrue(until(() -> chatView() != null));
        Chat individual = shownChat();
        assertTrue(individual.isIndividualChat());
        assertEquals("bob@example.test", individual.getTopic());
    }

    @Test
    public void aMeetForAChatOpensTheMeetScreen() throws Exception {
        Chat chat = openChat("Sales team");
        final boolean[] started = new boolean[1];
        manager().startCombinedMeet(chat.getId(), chat.getTopic(), new ArrayList<Participant>(), main,
                new BelrazoChatManager.ConferenceResultCallback() {
                    @Override
                    public void onSuccess() {
                        started[0] = true;
                    }

                    @Override
                    public void onFailure() {
                    }
                });
        assertTrue(until(() -> started[0]));
        Intent meet = shadowOf(main).getNextStartedActivity();
        assertEquals(MeetActivity.class.getName(), meet.getComponent().getClassName());
        assertEquals("meet-1", meet.getStringExtra("meetId"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the chat from the chats tab and its room, as a user does, and answers it. */
    private Chat openChat(String topic) throws Exception {
        clickMenuItem(main, "Collaboration");
        until(() -> false, 300);
        ListView list = main.findViewById(R.id.chat_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (topic.equals(((Chat) list.getAdapter().getItem(i)).getTopic())) {
                list.performItemClick(null, i, i);
            }
        }
        until(() -> false, 300);
        main.findViewById(R.id.room_open_chat).performClick();
        until(() -> chatView() != null);
        return shownChat();
    }

    /** Whether the settings' cover shows the picked picture (4 x 4), not the placeholder. */
    private static boolean showsPhoto(ChatSettingsActivity settings) {
        Drawable cover = ((ImageView) settings.findViewById(R.id.chat_cover_iv)).getDrawable();
        return cover instanceof BitmapDrawable && ((BitmapDrawable) cover).getBitmap().getWidth() == 4;
    }

    private View chatView() {
        Fragment chat = main.getSupportFragmentManager().findFragmentByTag("chat");
        return chat != null && chat.isVisible() ? chat.getView() : null;
    }

    /** Picks the chat's menu item from the options menu; answers the activity it started. */
    private Intent pickMenuItem(int item) {
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(item));
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        return forResult != null ? forResult.intent : shadowOf(main).getNextStartedActivity();
    }

    private void answerDialog(String text) throws Exception {
        until(() -> false, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> false, 1200);
    }

    private static Participant participant(String id) {
        Participant participant = new Participant();
        participant.setId(id);
        return participant;
    }

    private static int memberCount(Chat chat) throws Exception {
        final int[] count = new int[1];
        chat.getChatDetail().getMembers(new com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.chat.model.ChatMember>>() {
            @Override
            public void onCompleted(List<com.belrazo.sdk.chat.model.ChatMember> members) {
                count[0] = members.size();
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        until(() -> count[0] > 0);
        return count[0];
    }

    private static boolean find(View root, String text) {
        return CallsTestSupport.find(root, text) != null;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
