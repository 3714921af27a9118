package com.evrizo.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evrizo.mobile.android.providers.ContactsProvider;

/**
 * Shows the number of unread items (chat messages, unseen missed calls, unplayed voicemails) on
 * the launcher icon, through the BADGE_COUNT_UPDATE broadcast the launchers listen to.
 */
public class BadgeManager {
    private final Context context;

    public BadgeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Recounts and shows the badge; false clears it.
     */
    public void update(boolean show) {
        int count = 0;
        if (show) {
            count = count(ContactsProvider.imMessagesUri, "isRead = 1 AND mType = ?",
                    ChatsManager.MessageType.INCOMING_MESSAGE.name())
                    + count(ContactsProvider.historyUri, "itemType = ? AND isSeen = ? AND hidden = 0", "MISSED_CALL", "false")
                    + count(ContactsProvider.historyUri, "itemType = ? AND data5 = ?", "VOICEMAIL", "false");
        }
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        if (launcher != null && launcher.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[] {"_id"}, selection, args, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
