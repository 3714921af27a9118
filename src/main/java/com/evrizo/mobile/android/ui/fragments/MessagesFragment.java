package com.evrizo.mobile.android.ui.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrizo.mobile.android.BadgeManager;
import com.evrizo.mobile.android.ChatsManager;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.viewmodel.MessageListViewModel;

/**
 * The messages tab (7): the active IM conversations (imsessions), newest first. A tap opens the
 * conversation below the list, its messages over MessageListViewModel (session = the local party
 * tag), read as they show, with a reply field that sends through ChatsManager; its title opens the
 * other party's profile through the host (showUserFragment). While a conversation is open it is
 * the active chat, which raises no notification.
 */
public class MessagesFragment extends Fragment {

    public interface Listener {
        void showUserFragment(Bundle args);
    }

    private Listener listener;
    private MessageListViewModel messages;
    private SimpleCursorAdapter conversations;
    private SimpleCursorAdapter messageRows;
    private View conversationView;
    private TextView title;
    private TextView emptyText;
    private EditText input;
    /** The open conversation: the other party, its name and the local party tag. */
    private String cid;
    private String displayName;
    private String session;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = new ViewModelProvider(this).get(MessageListViewModel.class);
        // no conversation open yet: a session nothing has
        messages.setSessionId("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        conversationView = view.findViewById(R.id.messages_conversation);
        title = view.findViewById(R.id.messages_title);
        emptyText = view.findViewById(R.id.messages_empty);
        input = view.findViewById(R.id.messages_input);
        ListView conversationList = view.findViewById(R.id.messages_conversations);
        conversations = new SimpleCursorAdapter(inflater.getContext(), android.R.layout.simple_list_item_2, null,
                new String[] {"dispName", "cid"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
        conversationList.setAdapter(conversations);
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor row = (Cursor) conversations.getItem(position);
                open(string(row, "cid"), string(row, "dispName"), string(row, "localCpt"));
            }
        });
        ListView messageList = view.findViewById(R.id.messages_list);
        messageRows = new SimpleCursorAdapter(inflater.getContext(), android.R.layout.simple_list_item_2, null,
                new String[] {"mData", "cid"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
        messageList.setAdapter(messageRows);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && cid != null) {
                    Bundle args = new Bundle();
                    args.putString("id", cid);
                    args.putString("displayname", displayName);
                    listener.showUserFragment(args);
                }
            }
        });
        view.findViewById(R.id.messages_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (cid != null && !text.isEmpty()) {
                    ChatsManager.getInstance().sendMessage(cid, text);
                    input.setText("");
                }
            }
        });
        messages.getMessages().observe(getViewLifecycleOwner(), new Observer<Cursor>() {
            @Override
            public void onChanged(Cursor cursor) {
                messageRows.changeCursor(cursor);
                markRead();
                loadConversations();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
        // the host also calls this when its menu closes over the tab
        if (session != null && isAdded()) {
            messages.reloadMessages();
            activeChat(session);
        }
    }

    @Override
    public void onPause() {
        activeChat(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        conversations.changeCursor(null);
        super.onDestroyView();
    }

    private void open(String cid, String displayName, String session) {
        this.cid = cid;
        this.displayName = displayName;
        this.session = session;
        title.setText(TextUtils.isEmpty(displayName) ? cid : displayName);
        conversationView.setVisibility(View.VISIBLE);
        messages.setSessionId(session);
        messages.reloadMessages();
        activeChat(session);
    }

    private void loadConversations() {
        if (conversations == null || !isAdded()) {
            return;
        }
        conversations.changeCursor(getContext().getContentResolver().query(ContactsProvider.imSessionsUri, null,
                "active = 1", null, "time DESC"));
        emptyText.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The open conversation's incoming messages are read (isRead 1 marks them unread) and its notification goes. */
    private void markRead() {
        if (session == null || !isResumed()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("isRead", false);
        int read = getContext().getContentResolver().update(ContactsProvider.imMessagesUri, values,
                "session = ? AND isRead = 1", new String[] {session});
        NotificationHelper2.getInstance(getContext()).cancelSessionNotification(session, 1);
        if (read > 0) {
            new BadgeManager(getContext()).update(true);
        }
    }

    /** Tells ChatsManager which chat is on screen (null: none). */
    private void activeChat(String session) {
        Intent intent = new Intent("ACTIVE_CHAT");
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("CHAT_ID", session);
        getContext().sendBroadcast(intent);
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }
}
