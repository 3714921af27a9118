// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: the linked user's chats on the in-memory server.
package com.belrazo.sdk.chat.repo;

import android.text.TextUtils;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ChatStore;

import java.util.ArrayList;
import java.util.List;

public class ChatRepo extends BaseRepo<Chat> {
    private OnRepoChangedListener<Chat> listener;

    /** The chats the linked user is a member of, oldest first, accepted or not. */
    @Override
    public List<Chat> getList() {
        List<Chat> list = new ArrayList<>();
        for (ChatStore.ChatRecord record : ChatStore.getInstance().visibleChats()) {
            list.add(new Chat(record.id));
        }
        return list;
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Chat> listener) {
        ChatStore store = ChatStore.getInstance();
        if (this.listener != null) store.removeListener(this.listener);
        this.listener = listener;
        if (listener != null) store.addListener(listener);
    }

    /** The chat, or null when the linked user is not a member of it. */
    public Chat getChatById(String chatId) {
        return ChatStore.getInstance().find(chatId) != null ? new Chat(chatId) : null;
    }

    public void createGroupChat(String topic, ApiCallback<Chat> callback) {
        ChatStore store = ChatStore.getInstance();
        if (store.myId() == null) {
            store.fail(callback, 401, "Not linked");
            return;
        }
        ChatStore.ChatRecord record = store.createChat(false, topic);
        store.changed(record, ChatStore.CREATED);
        store.complete(callback, new Chat(record.id));
    }

    /** The individual chat with the user, made (and the user invited) when there is none yet. */
    public void startIndividualChat(String uniqueId, String orgId, ApiCallback<Chat> callback) {
        ChatStore store = ChatStore.getInstance();
        if (store.myId() == null || TextUtils.isEmpty(uniqueId) || TextUtils.equals(uniqueId, store.myId())) {
            store.fail(callback, 400, "No one to chat with");
            return;
        }
        ChatStore.ChatRecord record;
        synchronized (store) {
            record = store.findIndividual(uniqueId);
            if (record == null) {
                record = store.createChat(true, null);
                store.invite(record, uniqueId, orgId, Chat.MemberAccessType.EDITOR);
                store.changed(record, ChatStore.CREATED);
            }
        }
        store.complete(callback, new Chat(record.id));
    }

    /** Accepts the invitation to the chat. */
    public void acceptChat(Chat chat, ApiCallback<Void> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(chat.getId());
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
            return;
        }
        synchronized (store) {
            store.me(record).accepted = true;
        }
        store.changed(record, ChatStore.UPDATED);
        store.complete(callback, null);
    }

    /** The owner deletes the chat for everyone; any other member leaves it. */
    public void deleteOrLeaveChat(Chat chat, ApiCallback<Void> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(chat.getId());
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
            return;
        }
        synchronized (store) {
            if (store.me(record).accessType == Chat.MemberAccessType.OWNER) {
                store.delete(record);
            } else {
                record.members.remove(store.myId());
            }
        }
        store.changed(record, ChatStore.DELETED);
        store.complete(callback, null);
    }

    /** Stops listening. */
    public void cleanup() {
        setOnChangedListener(null);
    }
}
