package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.AgentSelectDialogBindingImpl;
import com.evrizo.mobile.android.binding.AgentSelectItemBindingImpl;
import com.evrizo.mobile.android.groups.DistributionGroup;

import java.util.ArrayList;

/**
 * A distribution group with its agents by name (arguments agents, group_id, group_name,
 * group_domain), each with whether it is logged in.
 */
public class DistributionGroupFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AgentSelectDialogBindingImpl binding = DataBindingUtil.inflate(inflater, R.layout.agent_select_dialog, container, false);
        DistributionGroup group = new DistributionGroup();
        ArrayList<DistributionGroup.AgentDTO> agents = getArguments() != null
                ? getArguments().<DistributionGroup.AgentDTO>getParcelableArrayList("agents") : null;
        group.setAgents(agents != null ? agents : new ArrayList<DistributionGroup.AgentDTO>());
        binding.setGroupName(getArguments() != null ? getArguments().getString("group_name") : null);
        binding.agentList.setAdapter(new ArrayAdapter<DistributionGroup.AgentDTO>(inflater.getContext(), 0, group.getSortedAgents()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AgentSelectItemBindingImpl item = DataBindingUtil.inflate(inflater, R.layout.agent_select_item, parent, false);
                item.setAgent(getItem(position));
                item.executePendingBindings();
                return item.getRoot();
            }
        });
        return binding.getRoot();
    }
}
