package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.binding.ParticipantItemView;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.conference.ParticipantAdapter;
import com.evrizo.mobile.android.conference.ParticipantListener;
import com.evrizo.mobile.android.conference.ParticipantViewHolder;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that starts a meeting for a chat (arguments participants, title, chatObj): the title,
 * the chat's members (participant_list_item rows, each removable), more participants as chips
 * (fragment_entry_chips: DelayAutoCompleteTextView with the directory's ParticipantAdapter, or a
 * number or email) and the meet now button, which hands all of them to the subclass.
 */
public abstract class MeetFragment extends DialogFragment implements ParticipantListener {

    private final List<Participant> members = new ArrayList<>();
    private final MembersAdapter adapter = new MembersAdapter();
    private DelayAutoCompleteTextView entry;

    /**
     * The chat's members given as the participants argument.
     */
    protected abstract List<Participant> readParticipants(Bundle args);

    /**
     * Starts the meeting of the chat (null: no chat) with these participants.
     */
    protected abstract void startMeet(String chatId, String title, List<Participant> participants,
                                      MainFragmentActivity activity, BelrazoChatManager.ConferenceResultCallback callback);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewDataBinding form = DataBindingUtil.inflate(inflater, R.layout.meet_now_event_fragment, container, false);
        View view = form.getRoot();
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final EditText title = view.findViewById(R.id.meet_title);
        title.setText(args.getString("title"));
        members.clear();
        members.addAll(readParticipants(args));

        RecyclerView list = view.findViewById(R.id.participant_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);

        ViewGroup entryContainer = view.findViewById(R.id.participant_entry_container);
        ViewDataBinding chips = DataBindingUtil.inflate(inflater, R.layout.fragment_entry_chips, entryContainer, true);
        entry = chips.getRoot().findViewById(R.id.participant_entry);
        entry.setLoadingIndicator((ProgressBar) chips.getRoot().findViewById(R.id.participant_loading));
        entry.setTokenizer(new android.widget.MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int start = cursor;
                while (start > 0 && text.charAt(start - 1) != ' ') {
                    start--;
                }
                return start;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int end = text.toString().indexOf(' ', cursor);
                return end < 0 ? text.length() : end;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text + " ";
            }
        });
        entry.setAcceptExternals(true);
        entry.setAdapter(new ParticipantAdapter(inflater.getContext()));
        // the adapter's search reads the phone's address book too
        if (!PermissionsHandler.getInstance().hasContactsPermissions(getActivity())) {
            PermissionsHandler.getInstance().requestContactsPermissions(this);
        }

        view.findViewById(R.id.meet_now_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Participant> participants = new ArrayList<>(members);
                for (Participant p : entry.getParticipants()) {
                    if (!participants.contains(p)) {
                        participants.add(p);
                    }
                }
                Chat chat = args.getParcelable("chatObj");
                startMeet(chat != null ? chat.getId() : null, title.getText().toString(), participants,
                        (MainFragmentActivity) requireActivity(), new BelrazoChatManager.ConferenceResultCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                                EvrizoAlertsManager.getInstance().showToastRes(R.string.could_not_create, Toast.LENGTH_LONG);
                            }
                        });
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onParticipantRemoved(Participant participant) {
        members.remove(participant);
        adapter.notifyDataSetChanged();
    }

    private class MembersAdapter extends RecyclerView.Adapter<ParticipantViewHolder> {
        @NonNull
        @Override
        public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ParticipantItemView row = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.participant_list_item, parent, false);
            return new ParticipantViewHolder(row, MeetFragment.this);
        }

        @Override
        public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
            holder.bind(members.get(position));
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }
}
