package com.evrizo.mobile.android.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.ContactsManager.PresenceAccesRight;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presence settings tab (8) and, with a contact id and its rights as arguments, the presence
 * rights of one contact. The tab lists the contacts of the buddy list; picking one opens its
 * rights. A right not given as argument is read from the server
 * (contactsInfoUri/{contact id}/rights, {"rights":{"audio","video","chat","screen"}}); saving
 * sends all four there.
 */
public class PresenceSettingsFragment extends Fragment {

    public static final String ARG_CONTACT_ID = "contact_id";
    public static final String ARG_RIGHTS_1 = "rights_audio";
    public static final String ARG_RIGHTS_2 = "rights_video";
    public static final String ARG_RIGHTS_3 = "rights_chat";
    public static final String ARG_RIGHTS_4 = "rights_screen";

    /** The rights' names on the server, in the order of ARG_RIGHTS_1..4. */
    private static final String[] KINDS = {"audio", "video", "chat", "screen"};
    private static final String[] ARGS = {ARG_RIGHTS_1, ARG_RIGHTS_2, ARG_RIGHTS_3, ARG_RIGHTS_4};
    private static final int[] SPINNERS = {R.id.presence_right_audio, R.id.presence_right_video,
            R.id.presence_right_chat, R.id.presence_right_screen};

    private final Spinner[] spinners = new Spinner[4];
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String contactId = getArguments() != null ? getArguments().getString(ARG_CONTACT_ID) : null;
        if (contactId == null) {
            return contactList(inflater, container);
        }
        View view = inflater.inflate(R.layout.fragment_presence_rights, container, false);
        ((TextView) view.findViewById(R.id.presence_rights_contact)).setText(contactId);
        status = (TextView) view.findViewById(R.id.presence_rights_status);
        boolean allGiven = true;
        for (int i = 0; i < 4; i++) {
            spinners[i] = (Spinner) view.findViewById(SPINNERS[i]);
            spinners[i].setAdapter(new ArrayAdapter<PresenceAccesRight>(requireContext(),
                    android.R.layout.simple_spinner_item, PresenceAccesRight.values()));
            PresenceAccesRight right = getArguments().getParcelable(ARGS[i]);
            if (right != null) {
                spinners[i].setSelection(right.ordinal());
            } else {
                allGiven = false;
            }
        }
        if (!allGiven) {
            exchange(contactId, null);
        }
        view.findViewById(R.id.presence_rights_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject rights = new JSONObject();
                try {
                    for (int i = 0; i < 4; i++) {
                        rights.put(KINDS[i], ((PresenceAccesRight) spinners[i].getSelectedItem()).name());
                    }
                } catch (JSONException e) {
                    return;
                }
                exchange(contactId, rights.toString());
            }
        });
        return view;
    }

    /** The tab: the buddy list's contacts; a click opens the contact's rights. */
    private View contactList(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_presence_settings, container, false);
        final List<String> ids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        Cursor cursor = requireContext().getContentResolver().query(ContactsProvider.contactsUri,
                new String[]{"id", "fname", "lname"}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String first = cursor.getString(1);
                    String last = cursor.getString(2);
                    ids.add(cursor.getString(0));
                    names.add(((first != null ? first : "") + " " + (last != null ? last : "")).trim());
                }
            } finally {
                cursor.close();
            }
        }
        ListView list = (ListView) view.findViewById(R.id.presence_settings_contacts);
        list.setAdapter(new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                ((MainFragmentActivity) requireActivity()).showPresenceRights(ids.get(index), null, null, null, null);
            }
        });
        return view;
    }

    /** Reads the contact's rights (body null) or sends them, then shows what the server holds. */
    private void exchange(final String contactId, final String body) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                Uri base = ApiUris.contactsInfoUri();
                if (base == null) {
                    return null;
                }
                String uri = base.buildUpon().appendPath(contactId).appendPath("rights").build().toString();
                try {
                    HttpResponse response = body == null ? HttpClient.getInstance().get(uri)
                            : HttpClient.getInstance().send(uri, body, "application/json; charset=utf-8");
                    return response.getStatusCode() == 200 ? new JSONObject(response.getBody()).getJSONObject("rights") : null;
                } catch (IOException | JSONException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject rights) {
                if (status == null) {
                    return;
                }
                if (rights == null) {
                    status.setText(R.string.presence_rights_failed);
                    return;
                }
                for (int i = 0; i < 4; i++) {
                    spinners[i].setSelection(PresenceAccesRight.fromString(rights.optString(KINDS[i])).ordinal());
                }
                status.setText(body == null ? "" : getString(R.string.presence_rights_saved));
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        status = null;
        super.onDestroyView();
    }
}
