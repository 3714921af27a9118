/*
 * Turns a now-playing broadcast into a presence note. It reads the artist, album and track extras,
 * logs them, and passes PersonalPresenceManager an update intent scoped to this app's package,
 * with the note "track - album by artist".
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrizo.mobile.android.logging.Logger2;

public class MusicToNote extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no extras is read as an empty bundle.
        Bundle b = intent.getExtras();
        if (b == null) {
            b = new Bundle();
        }
        // Missing extras are concatenated as the text null: a track "Song" alone gives "Song -
        // null by null".
        String artist = b.getString("artist");
        String album = b.getString("album");
        String track = b.getString("track");

        Logger2.debug("NowPlaying", track + " - " + album + " by " + artist + " :" + intent.getAction());

        Intent in = new Intent(PersonalPresenceManager.UPDATE_PRESENCE_INTENT);
        in.putExtra("set_note", track + " - " + album + " by " + artist);
        in.putExtra("from", "MusicToNote");
        in.setPackage(context.getPackageName());

        PersonalPresenceManager.getInstance().setPresence(in);
    }
}
