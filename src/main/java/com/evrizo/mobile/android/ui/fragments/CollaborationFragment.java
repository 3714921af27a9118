package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.ListChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The collaboration tab (11): the user's chats with their unread counts, kept up to date while
 * shown; opening one shows its room through the host.
 */
public class CollaborationFragment extends Fragment implements ListChangeListener<Chat> {

    public interface Listener {
        void showCollaborationDetails(String collaborationId);
    }

    private Listener listener;
    private ArrayAdapter<Chat> adapter;
    private TextView emptyText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collaboration, container, false);
        ListView list = view.findViewById(R.id.chat_list);
        emptyText = view.findViewById(R.id.chat_empty);
        adapter = new ArrayAdapter<Chat>(inflater.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<Chat>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Chat chat = getItem(position);
                int unread = chat.getUnreadFeedCount();
                ((TextView) row.findViewById(android.R.id.text1)).setText(chat.getTopic());
                ((TextView) row.findViewById(android.R.id.text2)).setText(unread > 0
                        ? getResources().getQuantityString(R.plurals.chat_unread, unread, unread) : "");
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) {
                    listener.showCollaborationDetails(adapter.getItem(position).getId());
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        manager().addChatListener(this);
        showChats();
    }

    @Override
    public void onStop() {
        manager().removeChatListener(this);
        super.onStop();
    }

    private static BelrazoChatManager manager() {
        return BelrazoChatManager.getInstance(EvrizoApplication.getInstance());
    }

    private void showChats() {
        if (adapter == null || getView() == null) {
            return;
        }
        adapter.clear();
        adapter.addAll(manager().getAllChats());
        emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreated(List<Chat> created) {
        showChats();
    }

    @Override
    public void onUpdated(List<Chat> updated) {
        showChats();
    }

    @Override
    public void onDeleted(List<Chat> deleted) {
        showChats();
    }
}
