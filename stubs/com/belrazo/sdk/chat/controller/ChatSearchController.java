// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: makes the search screen of one chat, a plain fragment finding its files by name.
package com.belrazo.sdk.chat.controller;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ChatStore;

import java.util.Locale;

public class ChatSearchController {
    private final Chat chat;

    public ChatSearchController(Chat chat) {
        this.chat = chat;
    }

    /** The search screen; its arguments carry "chatId". */
    public Fragment createSearchFragment() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("chatId", chat.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /** Nothing is held open for the search. */
    public void cleanup() {
    }

    /** A search field and, one a line, the names of the chat's files that contain the text typed. */
    public static class SearchFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            final EditText query = new EditText(getContext());
            final TextView results = new TextView(getContext());
            layout.addView(query);
            layout.addView(results);
            final String chatId = getArguments() != null ? getArguments().getString("chatId") : null;
            query.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString().trim().toLowerCase(Locale.ROOT);
                    StringBuilder found = new StringBuilder();
                    if (!text.isEmpty()) {
                        for (String name : ChatStore.getInstance().feeds(chatId)) {
                            if (name.toLowerCase(Locale.ROOT).contains(text)) {
                                found.append(name).append('\n');
                            }
                        }
                    }
                    results.setText(found.toString().trim());
                }
            });
            return layout;
        }
    }
}
