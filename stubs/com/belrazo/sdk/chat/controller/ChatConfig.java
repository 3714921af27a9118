// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: what the chat screen offers (emoji, favorites, adding files and extra add-file entries).
package com.belrazo.sdk.chat.controller;

import android.view.View;

import java.util.ArrayList;

public class ChatConfig {
    boolean addFileEnabled;
    ArrayList<AddFileEntry> extraAddFileEntries = new ArrayList<>();

    /** One more way to add a file: an icon, a label and what a click does. */
    public static class AddFileEntry {
        int iconDrawableRes;
        int labelStringRes;
        View.OnClickListener onClickListener;

        public void setIconDrawableRes(int iconDrawableRes) {
            this.iconDrawableRes = iconDrawableRes;
        }

        public void setLabelStringRes(int labelStringRes) {
            this.labelStringRes = labelStringRes;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

    /** The stand-in's chat screen has no emoji, so this is not kept. */
    public void setEmojiEnabled(boolean emojiEnabled) {
    }

    /** The stand-in's chat screen has no favorites, so this is not kept. */
    public void setFavoriteEnabled(boolean favoriteEnabled) {
    }

    public void setAddFileEnabled(boolean addFileEnabled) {
        this.addFileEnabled = addFileEnabled;
    }

    public void setExtraAddFileEntries(ArrayList<AddFileEntry> entries) {
        extraAddFileEntries = entries;
    }
}
