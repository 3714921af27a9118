// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: makes the screen of one chat, a plain fragment listing its topic and files.
package com.belrazo.sdk.chat.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ChatStore;

import java.util.List;

public class ChatController {
    private final Chat chat;
    private ChatConfig chatConfig = new ChatConfig();

    public ChatController(Chat chat) {
        this.chat = chat;
    }

    public void setChatConfig(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    /** The chat screen; its arguments carry "chatId". */
    public Fragment createChatFragment() {
        ChatFragment fragment = new ChatFragment();
        fragment.config = chatConfig;
        Bundle args = new Bundle();
        args.putString("chatId", chat.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /** Nothing is held open for the chat screen. */
    public void cleanup() {
    }

    /**
     * Shows the topic, the files sent (refreshed on every change while started) and, when adding
     * files is on, a button for each extra add-file entry. Seeing it marks the chat read.
     */
    public static class ChatFragment extends Fragment implements BaseRepo.OnRepoChangedListener<Chat> {
        ChatConfig config;
        private TextView topicView;
        private LinearLayout feedList;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            topicView = new TextView(getContext());
            topicView.setTextSize(20);
            layout.addView(topicView);
            ScrollView scrollView = new ScrollView(getContext());
            feedList = new LinearLayout(getContext());
            feedList.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(feedList);
            layout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            if (config != null && config.addFileEnabled && config.extraAddFileEntries != null) {
                for (ChatConfig.AddFileEntry entry : config.extraAddFileEntries) {
                    Button button = new Button(getContext());
                    if (entry.labelStringRes != 0) button.setText(entry.labelStringRes);
                    button.setCompoundDrawablesWithIntrinsicBounds(entry.iconDrawableRes, 0, 0, 0);
                    button.setOnClickListener(entry.onClickListener);
                    layout.addView(button);
                }
            }
            return layout;
        }

        @Override
        public void onStart() {
            super.onStart();
            ChatStore.getInstance().addListener(this);
            refresh();
        }

        @Override
        public void onStop() {
            ChatStore.getInstance().removeListener(this);
            super.onStop();
        }

        private String chatId() {
            return getArguments() != null ? getArguments().getString("chatId") : null;
        }

        private void refresh() {
            if (topicView == null) return;
            String chatId = chatId();
            topicView.setText(new Chat(chatId).getTopic());
            feedList.removeAllViews();
            for (String name : ChatStore.getInstance().feeds(chatId)) {
                TextView feedView = new TextView(getContext());
                feedView.setText(name);
                feedList.addView(feedView);
            }
            ChatStore.getInstance().markRead(chatId);
        }

        private void refreshIf(List<Chat> chats) {
            for (Chat chat : chats) {
                if (chat.getId().equals(chatId())) {
                    refresh();
                    return;
                }
            }
        }

        @Override
        public void onCreated(List<Chat> items) {
        }

        @Override
        public void onUpdated(List<Chat> items) {
            refreshIf(items);
        }

        @Override
        public void onDeleted(List<Chat> items) {
            refreshIf(items);
        }
    }
}
