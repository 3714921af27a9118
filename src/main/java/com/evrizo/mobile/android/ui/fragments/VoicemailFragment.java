package com.evrizo.mobile.android.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.history.CommunicationHistorySync;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider.ItemType;
import com.evrizo.mobile.android.ui.viewmodel.CallLogViewModel;
import com.evrizo.mobile.android.ui.viewmodel.CommunicationHistoryViewModel;

/**
 * The history tab (4, argument voicemail false: all items, or the missed calls) and the voicemail
 * tab (12, voicemail true, with an optional uri: the voicemail inbox, or the missed calls), over
 * CommunicationHistoryViewModel; the folder buttons carry the missed-call and voicemail badges of
 * CallLogViewModel. Showing the missed calls marks them seen; a voicemail opens its recording and
 * is marked played, another item opens its contact; a long press deletes an item, Clear the
 * folder's items.
 */
public class VoicemailFragment extends Fragment {

    public interface Listener {
        void showContactDetailsFor(Item contactRecord);

        void showContactBundle(Item contactRecord);
    }

    /**
     * One entry of the list: the contact it belongs to, if known, and the name shown.
     */
    public static class Item {
        public String contactId;
        public String displayName;
        public String number;

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("id", contactId);
            bundle.putString("displayname", displayName);
            bundle.putString("number", number);
            return bundle;
        }
    }

    /** The uri types of CommunicationHistoryViewModel. */
    private static final int ALL = 0;
    private static final int MISSED = 20;
    private static final int INBOX = 21;

    private Listener listener;
    private CommunicationHistoryViewModel history;
    private CallLogViewModel badges;
    private SimpleCursorAdapter adapter;
    private Button mainFolder;
    private Button missedFolder;
    private TextView emptyText;
    private int folder;
    private int missedCount;
    private int voicemailCount;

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

    private boolean isVoicemail() {
        return getArguments() != null && getArguments().getBoolean("voicemail", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folder = isVoicemail() ? INBOX : ALL;
        history = new ViewModelProvider(this).get(CommunicationHistoryViewModel.class);
        history.setAlternateMode(isVoicemail());
        history.setUriType(folder);
        history.registerObservers();
        badges = new ViewModelProvider(this).get(CallLogViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voicemail, container, false);
        mainFolder = view.findViewById(R.id.history_folder_main);
        missedFolder = view.findViewById(R.id.history_folder_missed);
        emptyText = view.findViewById(R.id.history_empty);
        ListView list = view.findViewById(R.id.history_list);
        adapter = new SimpleCursorAdapter(inflater.getContext(), android.R.layout.simple_list_item_2, null,
                new String[] {"displayName", "startTime"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View v, Cursor cursor, int column) {
                String text = cursor.getString(column);
                if (v.getId() == android.R.id.text1) {
                    text = TextUtils.isEmpty(text) ? string(cursor, "number") : text;
                } else {
                    text = string(cursor, "itemType") + "  " + text;
                }
                ((TextView) v).setText(text);
                return true;
            }
        });
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                open((Cursor) adapter.getItem(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                CommunicationHistorySync.deleteItems(getContext(), string((Cursor) adapter.getItem(position), "itemId"));
                return true;
            }
        });
        mainFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolder(isVoicemail() ? "inbox" : "history");
            }
        });
        missedFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolder("missed");
            }
        });
        view.findViewById(R.id.history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        history.loadCursorLiveData(null).observe(getViewLifecycleOwner(), new Observer<Cursor>() {
            @Override
            public void onChanged(Cursor cursor) {
                adapter.changeCursor(cursor);
                emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        badges.getMissedCalls().observe(getViewLifecycleOwner(), new Observer<Cursor>() {
            @Override
            public void onChanged(Cursor cursor) {
                missedCount = count(cursor);
                showBadges();
            }
        });
        badges.getVoicemails().observe(getViewLifecycleOwner(), new Observer<Cursor>() {
            @Override
            public void onChanged(Cursor cursor) {
                voicemailCount = count(cursor);
                showBadges();
            }
        });
        showBadges();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommunicationHistorySync.syncAll(getContext());
        seen();
    }

    /**
     * "missed" shows the missed calls, "inbox" the voicemail inbox, any other the whole history.
     */
    public void showFolder(String folder) {
        this.folder = "missed".equals(folder) ? MISSED : "inbox".equals(folder) ? INBOX : ALL;
        history.setUriType(this.folder);
        history.queryCursor(null);
        if (isResumed()) {
            seen();
        }
    }

    /** What the folder shows is seen: its notification goes, and missed calls are marked seen. */
    private void seen() {
        if (folder == INBOX) {
            NotificationHelper2.getInstance(getContext()).cancelNotification(8);
        } else if (folder == MISSED) {
            NotificationHelper2.getInstance(getContext()).cancelNotification(7);
            String latest = CommunicationHistorySync.getLatestItemId(getContext(), ItemType.MISSED_CALL.name());
            if (!TextUtils.isEmpty(latest)) {
                CommunicationHistorySync.markAsRead(getContext(), latest);
            }
        }
    }

    /** A voicemail opens its recording (and is played); any other item opens its contact. */
    private void open(Cursor cursor) {
        if (ItemType.VOICEMAIL.name().equals(string(cursor, "itemType"))) {
            if ("false".equals(string(cursor, "data5"))) {
                CommunicationHistorySync.markPlayed(getContext(), string(cursor, "itemId"));
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(string(cursor, "data4"))));
            } catch (ActivityNotFoundException | NullPointerException e) {
                // no player for the recording
            }
        } else if (listener != null) {
            Item item = new Item();
            item.contactId = string(cursor, "contactId");
            item.displayName = string(cursor, "displayName");
            item.number = string(cursor, "number");
            listener.showContactDetailsFor(item);
        }
    }

    /** Deletes the folder's items, up to the newest. */
    private void clear() {
        if (folder == MISSED) {
            CommunicationHistorySync.deleteUpToLatest(getContext(), ItemType.MISSED_CALL.name());
        } else if (folder == INBOX) {
            CommunicationHistorySync.deleteUpToLatest(getContext(), ItemType.VOICEMAIL.name());
        } else {
            CommunicationHistorySync.deleteUpToLatest(getContext(), (String[]) null);
        }
    }

    private void showBadges() {
        if (mainFolder == null) {
            return;
        }
        String main = getString(isVoicemail() ? R.string.history_folder_inbox : R.string.history_folder_all);
        mainFolder.setText(isVoicemail() && voicemailCount > 0
                ? getString(R.string.history_folder_badge, main, voicemailCount) : main);
        String missed = getString(R.string.history_folder_missed);
        missedFolder.setText(missedCount > 0 ? getString(R.string.history_folder_badge, missed, missedCount) : missed);
    }

    private static int count(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }
}
