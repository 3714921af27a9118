package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A collaboration room (argument binderId): the chat's topic and members; Open chat shows the
 * chat itself (BelrazoChatManager.openChat).
 */
public class CollaborationRoomFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collaboration_room, container, false);
        final String binderId = getArguments() != null ? getArguments().getString("binderId") : null;
        final BelrazoChatManager manager = BelrazoChatManager.getInstance(EvrizoApplication.getInstance());
        Chat chat = manager.getChatById(binderId);
        ((TextView) view.findViewById(R.id.room_topic)).setText(chat != null ? chat.getTopic() : null);
        final TextView members = view.findViewById(R.id.room_members);
        if (chat != null) {
            chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
                @Override
                public void onCompleted(List<ChatMember> list) {
                    List<String> names = new ArrayList<>();
                    for (ChatMember member : list) {
                        names.add(member.getUniqueId());
                    }
                    members.setText(TextUtils.join("\n", names));
                }

                @Override
                public void onError(int code, String message) {
                    members.setText(message);
                }
            });
        }
        view.findViewById(R.id.room_open_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.openChat(binderId, (MainFragmentActivity) getActivity(), null);
            }
        });
        return view;
    }
}
