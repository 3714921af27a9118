// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: the push side of the client on the in-memory server.
package com.belrazo.sdk.common.impl;

import android.content.Intent;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.sdk.notification.NotificationManager;

public class NotificationManagerImpl implements NotificationManager {

    /** The server keeps the token to push the linked user's device to. */
    @Override
    public void setNotificationDeviceToken(String token) {
        ChatStore.getInstance().setPushToken(token);
    }

    /** Answers the linked user's chat named by the notification's board_id; else 404 (401 when not linked). */
    @Override
    public void fetchChatFromChatNotification(Intent intent, ApiCallback<Chat> callback) {
        ChatStore store = ChatStore.getInstance();
        if (store.myId() == null) {
            store.fail(callback, 401, "Not linked");
            return;
        }
        String chatId = intent != null ? intent.getStringExtra(NotificationHelper.KEY_BOARD_ID) : null;
        if (store.find(chatId) == null) {
            store.fail(callback, 404, "Chat not found");
        } else {
            store.complete(callback, new Chat(chatId));
        }
    }
}
