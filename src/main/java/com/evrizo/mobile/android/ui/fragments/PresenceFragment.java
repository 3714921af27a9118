package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The right panel: the own presence. It shows the current activity, availability, note and role
 * as stored in the personal presence rows (type 5 activity: data1 id, data2 available; type 4 note
 * and type 6 role: data1), lists the activities and roles of the mobile config to pick one, and
 * sets a note. An activity picked while a number of minutes is given ends after them. Changes go
 * through PersonalPresenceManager.setPresence; the panel follows the stored rows.
 */
public class PresenceFragment extends Fragment {

    private SecondaryMenuCallback listener;

    private TextView activityText;
    private TextView availabilityText;
    private TextView noteText;
    private EditText noteInput;
    private TextView roleText;
    private EditText minutesInput;
    private ArrayAdapter<String> activitiesAdapter;
    private ArrayAdapter<String> rolesAdapter;
    private final List<UserActivity> activities = new ArrayList<UserActivity>();
    private final List<Role> roles = new ArrayList<Role>();

    private final ContentObserver presenceObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    };

    public void setListener(SecondaryMenuCallback listener) {
        this.listener = listener;
    }

    /**
     * Nothing of the panel depends on whether it is open, so it keeps no such state.
     */
    public void setOpen(boolean open) {
    }

    public void onMenuOpened() {
        refresh();
    }

    public void onMenuClosed() {
        if (noteInput != null) {
            noteInput.clearFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_presence, container, false);
        activityText = (TextView) view.findViewById(R.id.presence_activity);
        availabilityText = (TextView) view.findViewById(R.id.presence_availability);
        noteText = (TextView) view.findViewById(R.id.presence_note);
        noteInput = (EditText) view.findViewById(R.id.presence_note_input);
        roleText = (TextView) view.findViewById(R.id.presence_role);
        minutesInput = (EditText) view.findViewById(R.id.presence_minutes_input);
        ListView activityList = (ListView) view.findViewById(R.id.presence_activity_list);
        activitiesAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        activityList.setAdapter(activitiesAdapter);
        activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                UserActivity activity = activities.get(index);
                Intent intent = new Intent();
                intent.putExtra("set_act", activity.getId());
                intent.putExtra("set_availability", activity.isActive());
                String minutes = minutesInput.getText().toString().trim();
                intent.putExtra("set_timed", minutes.isEmpty() ? "never"
                        : AppUtils.formatIsoDate(new Date(System.currentTimeMillis() + Long.parseLong(minutes) * 60000)));
                PersonalPresenceManager.getInstance().setPresence(intent);
            }
        });
        ListView roleList = (ListView) view.findViewById(R.id.presence_role_list);
        rolesAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        roleList.setAdapter(rolesAdapter);
        roleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                Intent intent = new Intent();
                intent.putExtra("set_role", roles.get(index).getId());
                PersonalPresenceManager.getInstance().setPresence(intent);
            }
        });
        view.findViewById(R.id.presence_note_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("set_note", noteInput.getText().toString());
                PersonalPresenceManager.getInstance().setPresence(intent);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        requireContext().getContentResolver().registerContentObserver(ContactsProvider.personalPresenceUri, true, presenceObserver);
    }

    /**
     * The host also calls this itself when the presence may have changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onStop() {
        requireContext().getContentResolver().unregisterContentObserver(presenceObserver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        activityText = null;
        availabilityText = null;
        noteText = null;
        noteInput = null;
        roleText = null;
        minutesInput = null;
        activitiesAdapter = null;
        rolesAdapter = null;
        super.onDestroyView();
    }

    private void refresh() {
        if (activitiesAdapter == null) {
            return;
        }
        activities.clear();
        activities.addAll(UserConfigManager.getInstance().getActivityList());
        List<String> names = new ArrayList<String>();
        for (UserActivity activity : activities) {
            names.add(activity.getName());
        }
        activitiesAdapter.clear();
        activitiesAdapter.addAll(names);
        roles.clear();
        roles.addAll(UserConfigManager.getInstance().getRoleList());
        rolesAdapter.clear();
        for (Role role : roles) {
            rolesAdapter.add(role.getName());
        }

        // Read here rather than through the manager's cursor, which may be requeried after this.
        String activityId = null;
        boolean available = true;
        String note = null;
        String roleId = null;
        Cursor cursor = requireContext().getContentResolver().query(ContactsProvider.personalPresenceUri,
                new String[]{"type", "data1", "data2"}, "type IN (4, 5, 6)", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(0) == 5) {
                        activityId = cursor.getString(1);
                        available = cursor.getInt(2) == 1;
                    } else if (cursor.getInt(0) == 6) {
                        roleId = cursor.getString(1);
                    } else {
                        note = cursor.getString(1);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        String activityName = activityId;
        if (!TextUtils.isEmpty(activityId)) {
            try {
                activityName = UserConfigManager.getInstance().getActivity(activityId).getName();
            } catch (IllegalActivityIdException e) {
                // an activity the config does not know is shown by its id
            }
        }
        activityText.setText(TextUtils.isEmpty(activityName) ? getString(R.string.presence_no_activity) : activityName);
        availabilityText.setText(available ? R.string.presence_available : R.string.presence_busy);
        noteText.setText(note != null ? note : "");
        String roleName = roleId != null ? roleId : "";
        for (Role role : roles) {
            if (role.getId() != null && role.getId().equals(roleId)) {
                roleName = role.getName();
            }
        }
        roleText.setText(roleName);
        if (listener != null) {
            listener.setPresenceState(!available);
        }
    }
}
