// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: the linked client of the in-memory server.
package com.belrazo.sdk.client.impl;

import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

public class ChatClientDelegateImpl implements ChatClientDelegate {
    private final NotificationManager notificationManager = new NotificationManagerImpl();

    @Override
    public ChatRepo createChatRepo() {
        return new ChatRepo();
    }

    @Override
    public MeetRepo createMeetRepo() {
        return new MeetRepo();
    }

    @Override
    public ChatController createChatController(Chat chat) {
        return new ChatController(chat);
    }

    @Override
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public ChatSearchController createChatSearchController(Chat chat) {
        return new ChatSearchController(chat);
    }
}
