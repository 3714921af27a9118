// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: the push side of the linked client.
package com.belrazo.sdk.notification;

import android.content.Intent;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

public interface NotificationManager {
    /** The token the server pushes to. */
    void setNotificationDeviceToken(String token);

    /** The chat a chat notification (see NotificationHelper) is about. */
    void fetchChatFromChatNotification(Intent intent, ApiCallback<Chat> callback);
}
