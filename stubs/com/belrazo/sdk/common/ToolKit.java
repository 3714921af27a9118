// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: sends files to chats.
package com.belrazo.sdk.common;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ChatStore;

public class ToolKit {

    /**
     * Sends the file at path (a plain path or file:// URI) to the chat: the server keeps a copy,
     * so the caller may delete its own file once answered; it is unread for the other members.
     */
    public static void saveFileToChat(Chat chat, final String contentType, String path, final ApiCallback<Void> callback) {
        final ChatStore store = ChatStore.getInstance();
        final ChatStore.ChatRecord record = store.find(chat.getId());
        if (record == null) {
            store.fail(callback, 404, "Chat not found");
            return;
        }
        store.copyIn(record.id, path, callback, new ChatStore.CopyDone() {
            @Override
            public void onCopied(String name, String storedPath) {
                store.addFeed(record, name);
                store.changed(record, ChatStore.UPDATED);
                if (callback != null) callback.onCompleted(null);
            }
        });
    }
}
