// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: a chat, a handle by id on the in-memory server (so a parcelled copy reads the same chat).
package com.belrazo.sdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ChatStore;
import com.belrazo.sdk.common.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Every getter reads the server's current state as the linked user sees it; a chat the user is
 * no longer a member of reads as empty (null topic, no owner).
 */
public class Chat implements Parcelable {

    public enum MemberAccessType {
        OWNER, EDITOR, VIEWER, NONE
    }

    private final String id;

    public Chat(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** An individual chat without a topic of its own is named after the other member. */
    public String getTopic() {
        ChatStore store = ChatStore.getInstance();
        synchronized (store) {
            ChatStore.ChatRecord record = store.find(id);
            if (record == null) return null;
            if (record.individual && TextUtils.isEmpty(record.topic)) {
                for (String uniqueId : record.members.keySet()) {
                    if (!TextUtils.equals(uniqueId, store.myId())) return uniqueId;
                }
            }
            return record.topic;
        }
    }

    public boolean isIndividualChat() {
        ChatStore.ChatRecord record = ChatStore.getInstance().find(id);
        return record != null && record.individual;
    }

    public int getUnreadFeedCount() {
        ChatStore store = ChatStore.getInstance();
        ChatStore.MemberRecord me = store.me(store.find(id));
        return me != null ? me.unreadFeeds : 0;
    }

    public boolean isAccepted() {
        ChatStore store = ChatStore.getInstance();
        ChatStore.MemberRecord me = store.me(store.find(id));
        return me != null && me.accepted;
    }

    public boolean isMute() {
        ChatStore store = ChatStore.getInstance();
        ChatStore.MemberRecord me = store.me(store.find(id));
        return me != null && me.mute;
    }

    /** Mutes or unmutes the chat for the linked user. */
    public void setMute(boolean mute, ApiCallback<Void> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(id);
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
            return;
        }
        synchronized (store) {
            store.me(record).mute = mute;
        }
        store.changed(record, ChatStore.UPDATED);
        store.complete(callback, null);
    }

    public ChatDetail getChatDetail() {
        return new ChatDetail(this);
    }

    /** The chat's tags as the server keeps them: a put is stored. */
    public Map<String, String> getTags() {
        ChatStore.ChatRecord record = ChatStore.getInstance().find(id);
        return record != null ? record.tags : new HashMap<String, String>();
    }

    public User getOwner() {
        ChatStore store = ChatStore.getInstance();
        synchronized (store) {
            ChatStore.ChatRecord record = store.find(id);
            if (record != null) {
                for (ChatStore.MemberRecord member : record.members.values()) {
                    if (member.accessType == MemberAccessType.OWNER) return new User(member.uniqueId);
                }
            }
            return null;
        }
    }

    /** Answers the path of the cover image file, or fails with 404 when the chat has none. */
    public void fetchCover(ApiCallback<String> callback) {
        ChatStore store = ChatStore.getInstance();
        ChatStore.ChatRecord record = store.find(id);
        if (record == null || record.coverPath == null) {
            store.fail(callback, 404, "No cover");
        } else {
            store.complete(callback, record.coverPath);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel source) {
            return new Chat(source.readString());
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
}
