// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: the in-memory chat server behind the stand-in.
package com.belrazo.sdk.common.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Chats, members and files of every user linked in this process, kept in memory (gone with the
 * process). The linked user sees the chats they are a member of. Every change is told to the
 * listeners of the linked user's repos, and every answer (callback) is posted to the main thread.
 */
public final class ChatStore {

    public static final int CREATED = 0;
    public static final int UPDATED = 1;
    public static final int DELETED = 2;

    /** One chat: topic, description, cover, members by unique id, tags and the names of the files sent. */
    public static final class ChatRecord {
        public final String id;
        public final boolean individual;
        public String topic;
        public String description;
        public String coverPath;
        public final LinkedHashMap<String, MemberRecord> members = new LinkedHashMap<>();
        public final HashMap<String, String> tags = new HashMap<>();
        public final ArrayList<String> feeds = new ArrayList<>();

        ChatRecord(String id, boolean individual, String topic) {
            this.id = id;
            this.individual = individual;
            this.topic = topic;
        }
    }

    /** One member of a chat; accepted, mute and the unread count are the member's own. */
    public static final class MemberRecord {
        public final String uniqueId;
        public final String orgId;
        public Chat.MemberAccessType accessType;
        public boolean accepted;
        public boolean mute;
        public int unreadFeeds;

        MemberRecord(String uniqueId, String orgId, Chat.MemberAccessType accessType, boolean accepted) {
            this.uniqueId = uniqueId;
            this.orgId = orgId;
            this.accessType = accessType;
            this.accepted = accepted;
        }
    }

    /** Told where a copied file now lives; runs on the main thread. */
    public interface CopyDone {
        void onCopied(String name, String storedPath);
    }

    private static final ChatStore instance = new ChatStore();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final LinkedHashMap<String, ChatRecord> chats = new LinkedHashMap<>();
    private final ArrayList<BaseRepo.OnRepoChangedListener<Chat>> listeners = new ArrayList<>();
    /** The ids of the meets the server holds, oldest first. */
    private final ArrayList<String> meets = new ArrayList<>();
    private Context context;
    private String myUniqueId;
    private String myOrgId;
    private String pushToken;

    private ChatStore() {
    }

    public static ChatStore getInstance() {
        return instance;
    }

    public synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public synchronized Context getContext() {
        return context;
    }

    /** Links the user; the client keeps the last linked user in its preferences ("last_user", "userId"). */
    public synchronized void link(String uniqueId, String orgId) {
        myUniqueId = uniqueId;
        myOrgId = orgId;
        if (context != null) {
            context.getSharedPreferences("last_user", Context.MODE_PRIVATE).edit().putString("userId", uniqueId).apply();
        }
    }

    /** The server starts anew: no chats, no meets. */
    public synchronized void reset() {
        chats.clear();
        meets.clear();
    }

    /** The token the server pushes the linked user's device to. */
    public synchronized void setPushToken(String token) {
        pushToken = token;
    }

    public synchronized String getPushToken() {
        return pushToken;
    }

    public synchronized void addMeet(String meetId) {
        meets.add(meetId);
    }

    public synchronized List<String> meets() {
        return new ArrayList<>(meets);
    }

    /** Ends the session: its listeners go with it. */
    public synchronized void unlink() {
        myUniqueId = null;
        myOrgId = null;
        listeners.clear();
    }

    public synchronized String myId() {
        return myUniqueId;
    }

    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public <T> void complete(final ApiCallback<T> callback, final T result) {
        if (callback == null) return;
        post(() -> callback.onCompleted(result));
    }

    public void fail(final ApiCallback<?> callback, final int code, final String message) {
        if (callback == null) return;
        post(() -> callback.onError(code, message));
    }

    /** The chat if the linked user is a member of it, else null. */
    public synchronized ChatRecord find(String chatId) {
        ChatRecord record = chatId != null ? chats.get(chatId) : null;
        return record != null && myUniqueId != null && record.members.containsKey(myUniqueId) ? record : null;
    }

    /** The chat if the user uniqueId is a member of it, else null. */
    public synchronized ChatRecord findFor(String chatId, String uniqueId) {
        ChatRecord record = chatId != null ? chats.get(chatId) : null;
        return record != null && record.members.containsKey(uniqueId) ? record : null;
    }

    /** The linked user's own membership of the chat, or null. */
    public synchronized MemberRecord me(ChatRecord record) {
        return record != null && myUniqueId != null ? record.members.get(myUniqueId) : null;
    }

    public synchronized List<ChatRecord> visibleChats() {
        List<ChatRecord> list = new ArrayList<>();
        for (ChatRecord record : chats.values()) {
            if (myUniqueId != null && record.members.containsKey(myUniqueId)) list.add(record);
        }
        return list;
    }

    /** The individual chat between the linked user and uniqueId, or null. */
    public synchronized ChatRecord findIndividual(String uniqueId) {
        for (ChatRecord record : visibleChats()) {
            if (record.individual && record.members.containsKey(uniqueId)) return record;
        }
        return null;
    }

    /** A new chat owned (and accepted) by the linked user. */
    public synchronized ChatRecord createChat(boolean individual, String topic) {
        return createChat(individual, topic, myUniqueId, myOrgId);
    }

    /** A new chat owned (and accepted) by the user ownerId of org ownerOrgId. */
    public synchronized ChatRecord createChat(boolean individual, String topic, String ownerId, String ownerOrgId) {
        ChatRecord record = new ChatRecord(UUID.randomUUID().toString(), individual, topic);
        record.members.put(ownerId, new MemberRecord(ownerId, ownerOrgId, Chat.MemberAccessType.OWNER, true));
        chats.put(record.id, record);
        return record;
    }

    /** Adds an invitee, who has yet to accept; an existing member is left as is. */
    public synchronized void invite(ChatRecord record, String uniqueId, String orgId, Chat.MemberAccessType accessType) {
        if (!record.members.containsKey(uniqueId)) {
            record.members.put(uniqueId, new MemberRecord(uniqueId, orgId, accessType, false));
        }
    }

    public synchronized void delete(ChatRecord record) {
        chats.remove(record.id);
    }

    /** The names of the files sent to the chat, in the order sent. */
    public synchronized List<String> feeds(String chatId) {
        ChatRecord record = find(chatId);
        return record != null ? new ArrayList<>(record.feeds) : Collections.<String>emptyList();
    }

    /** Adds a file the linked user sent; it is unread for every member but the sender. */
    public synchronized void addFeed(ChatRecord record, String name) {
        addFeed(record, name, myUniqueId);
    }

    public synchronized void addFeed(ChatRecord record, String name, String senderId) {
        record.feeds.add(name);
        for (MemberRecord member : record.members.values()) {
            if (!TextUtils.equals(member.uniqueId, senderId)) member.unreadFeeds++;
        }
    }

    /** The linked user has seen the chat. */
    public void markRead(String chatId) {
        ChatRecord record;
        synchronized (this) {
            record = find(chatId);
            MemberRecord me = me(record);
            if (me == null || me.unreadFeeds == 0) return;
            me.unreadFeeds = 0;
        }
        changed(record, UPDATED);
    }

    public synchronized void addListener(BaseRepo.OnRepoChangedListener<Chat> listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void removeListener(BaseRepo.OnRepoChangedListener<Chat> listener) {
        listeners.remove(listener);
    }

    /** Tells the linked user's listeners, on the main thread, that a chat was created, updated or deleted. */
    public void changed(ChatRecord record, final int kind) {
        final List<BaseRepo.OnRepoChangedListener<Chat>> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        final List<Chat> list = Collections.singletonList(new Chat(record.id));
        post(() -> {
            for (BaseRepo.OnRepoChangedListener<Chat> listener : targets) {
                if (kind == CREATED) {
                    listener.onCreated(list);
                } else if (kind == DELETED) {
                    listener.onDeleted(list);
                } else {
                    listener.onUpdated(list);
                }
            }
        });
    }

    /**
     * Copies a file into the server's own folder (files/chat-sdk/{chatId}) off the main thread,
     * then calls done on the main thread; a file that can't be read fails the callback with 400.
     */
    public void copyIn(final String chatId, final String sourcePath, final ApiCallback<?> callback, final CopyDone done) {
        final File source = new File(sourcePath == null ? "" : sourcePath.replaceFirst("^file://", ""));
        final File folder = new File(getContext().getFilesDir(), "chat-sdk/" + chatId);
        io.execute(() -> {
            File target = new File(folder, UUID.randomUUID().toString() + "_" + source.getName());
            try (InputStream in = new FileInputStream(source)) {
                folder.mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                fail(callback, 400, "Can't read " + source + ": " + e.getMessage());
                return;
            }
            post(() -> done.onCopied(source.getName(), target.getAbsolutePath()));
        });
    }
}
