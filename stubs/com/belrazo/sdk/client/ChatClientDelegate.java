// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: what a linked client makes: repos, chat screens and the notification manager.
package com.belrazo.sdk.client;

import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

public interface ChatClientDelegate {
    ChatRepo createChatRepo();

    MeetRepo createMeetRepo();

    ChatController createChatController(Chat chat);

    NotificationManager getNotificationManager();
}
