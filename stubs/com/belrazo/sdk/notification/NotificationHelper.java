// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: reads the server's push messages.
package com.belrazo.sdk.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * A push message of the server, as intent extras (a push's data copied one key to one extra):
 * "notification_type" (100 = a chat message, 200 = a meet), "user_id" (whom it is for),
 * "board_id" and "board_name" (the chat) and "message" (the text to show).
 */
public class NotificationHelper {
    public static final String KEY_TYPE = "notification_type";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_BOARD_ID = "board_id";
    public static final String KEY_MESSAGE = "message";

    private NotificationHelper() {
    }

    /** The intent carries a push message of the server. */
    public static boolean isBelrazoMessage(Intent intent) {
        return intent != null && intent.hasExtra(KEY_TYPE);
    }

    /** ...and it is whole: a known type, for a user, and a chat message names its chat. */
    public static boolean isValidBelrazoMessage(Intent intent) {
        return getValidNotificationType(intent) != 0 && !TextUtils.isEmpty(intent.getStringExtra(KEY_USER_ID));
    }

    /** 100 (chat message, with its board_id) or 200 (meet); 0 for anything else. */
    public static int getValidNotificationType(Intent intent) {
        if (!isBelrazoMessage(intent)) return 0;
        int type;
        try {
            type = Integer.parseInt(String.valueOf(intent.getExtras().get(KEY_TYPE)).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        if (type == 100) return TextUtils.isEmpty(intent.getStringExtra(KEY_BOARD_ID)) ? 0 : 100;
        return type == 200 ? 200 : 0;
    }

    /** The text to show, null when there is none. */
    public static String getNotificationMessageText(Context context, Intent intent) {
        return isBelrazoMessage(intent) ? intent.getStringExtra(KEY_MESSAGE) : null;
    }

    /**
     * Lets the client take a message it handles by itself, answering whether it did; this client
     * keeps no push-side state, so it takes none.
     */
    public static boolean preProcessMXNotification(Intent intent) {
        return false;
    }
}
