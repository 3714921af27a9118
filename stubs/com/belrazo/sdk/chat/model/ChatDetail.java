// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: members, topic, description and cover of one chat, changed on the in-memory server.
package com.belrazo.sdk.chat.model;

import android.text.TextUtils;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ChatStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Each change is stored at once, told to the repo listeners as an update and answered on the
 * main thread; a chat the linked user is not a member of fails with 404.
 */
public class ChatDetail {
    private final Chat chat;

    ChatDetail(Chat chat) {
        this.chat = chat;
    }

    /** The members in the order they joined. */
    public void getMembers(ApiCallback<List<ChatMember>> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(chat.getId());
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
            return;
        }
        List<ChatMember> members = new ArrayList<>();
        synchronized (store) {
            for (ChatStore.MemberRecord member : record.members.values()) {
                members.add(new ChatMember(member));
            }
        }
        store.complete(callback, members);
    }

    /** Invites the users of the org as editors; they are members once invited, and accept later. */
    public void inviteMembers(String orgId, List<String> uniqueIds, ApiCallback<Void> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(chat.getId());
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
            return;
        }
        for (String uniqueId : uniqueIds) {
            store.invite(record, uniqueId, orgId, Chat.MemberAccessType.EDITOR);
        }
        store.changed(record, ChatStore.UPDATED);
        store.complete(callback, null);
    }

    /** Removes a member; the owner can't be removed (403). */
    public void removeMember(String uniqueId, String orgId, ApiCallback<Void> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(chat.getId());
        ChatStore.MemberRecord member = record != null ? record.members.get(uniqueId) : null;
        if (member == null) {
            store.fail(callback, 404, "Member not found");
            return;
        }
        if (member.accessType == Chat.MemberAccessType.OWNER) {
            store.fail(callback, 403, "The owner can't be removed");
            return;
        }
        synchronized (store) {
            record.members.remove(uniqueId);
        }
        // Removed from it, the linked user no longer sees the chat.
        store.changed(record, TextUtils.equals(uniqueId, store.myId()) ? ChatStore.DELETED : ChatStore.UPDATED);
        store.complete(callback, null);
    }

    /** Gives the member a new role; a new owner makes the former owner an editor. */
    public void updateUserAccessType(ChatMember chatMember, Chat.MemberAccessType accessType, ApiCallback<Void> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(chat.getId());
        ChatStore.MemberRecord member = record != null ? record.members.get(chatMember.getUniqueId()) : null;
        if (member == null) {
            store.fail(callback, 404, "Member not found");
            return;
        }
        synchronized (store) {
            if (accessType == Chat.MemberAccessType.OWNER) {
                for (ChatStore.MemberRecord other : record.members.values()) {
                    if (other.accessType == Chat.MemberAccessType.OWNER) other.accessType = Chat.MemberAccessType.EDITOR;
                }
            }
            member.accessType = accessType;
        }
        store.changed(record, ChatStore.UPDATED);
        store.complete(callback, null);
    }

    public void updateChatTopic(String topic, ApiCallback<Void> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(chat.getId());
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
            return;
        }
        synchronized (store) {
            record.topic = topic;
        }
        store.changed(record, ChatStore.UPDATED);
        store.complete(callback, null);
    }

    public void updateChatDescription(String description, ApiCallback<Void> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(chat.getId());
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
            return;
        }
        synchronized (store) {
            record.description = description;
        }
        store.changed(record, ChatStore.UPDATED);
        store.complete(callback, null);
    }

    /** Answers the description, "" when none was set. */
    public void getChatDescription(ApiCallback<String> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(chat.getId());
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
        } else {
            store.complete(callback, record.description != null ? record.description : "");
        }
    }

    /** Keeps a copy of the image file as the chat's cover. */
    public void updateChatCover(String filePath, final ApiCallback<Void> callback) {
        final ChatStore store = ChatStore.getInstance();
        final ChatStore.ChatRecord record = store.find(chat.getId());
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
            return;
        }
        store.copyIn(record.id, filePath, callback, new ChatStore.CopyDone() {
            @Override
            public void onCopied(String name, String storedPath) {
                synchronized (store) {
                    record.coverPath = storedPath;
                }
                store.changed(record, ChatStore.UPDATED);
                if (callback != null) callback.onCompleted(null);
            }
        });
    }

    /**
     * A new group chat owned by the linked user, named name, with this chat's description and the
     * other members invited again in their roles (a former owner as editor).
     */
    public void duplicateChat(String name, ApiCallback<Chat> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(chat.getId());
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
            return;
        }
        ChatStore.ChatRecord copy;
        synchronized (store) {
            copy = store.createChat(false, name);
            copy.description = record.description;
            for (ChatStore.MemberRecord member : record.members.values()) {
                if (!TextUtils.equals(member.uniqueId, store.myId())) {
                    store.invite(copy, member.uniqueId, member.orgId, member.accessType == Chat.MemberAccessType.OWNER
                            ? Chat.MemberAccessType.EDITOR : member.accessType);
                }
            }
        }
        store.changed(copy, ChatStore.CREATED);
        store.complete(callback, new Chat(copy.id));
    }

    /** Nothing is held open for the detail. */
    public void cleanup() {
    }
}
