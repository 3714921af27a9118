package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity diversion tab (9): the activities and roles of the mobile config. Picking one sets
 * it with forcePremappedDiversion, so the server also diverts calls as it maps that activity.
 */
public class ActivityDiversionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_diversion, container, false);
        final List<UserActivity> activities = UserConfigManager.getInstance().getActivityList();
        final List<Role> roles = UserConfigManager.getInstance().getRoleList();
        List<String> names = new ArrayList<String>();
        for (UserActivity activity : activities) {
            names.add(activity.getName());
        }
        for (Role role : roles) {
            names.add(role.getName());
        }
        ListView list = (ListView) view.findViewById(R.id.diversion_list);
        list.setAdapter(new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                Intent intent = new Intent();
                if (index < activities.size()) {
                    intent.putExtra("set_act", activities.get(index).getId());
                    intent.putExtra("set_timed", "never");
                    intent.putExtra("set_availability", activities.get(index).isActive());
                } else {
                    intent.putExtra("set_role", roles.get(index - activities.size()).getId());
                }
                intent.putExtra("forcePremappedDiversion", true);
                PersonalPresenceManager.getInstance().setPresence(intent);
            }
        });
        return view;
    }
}
