package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.groups.DistributionGroup;

/**
 * Binding of agent_select_item, one agent of a group: its name and whether it is logged in.
 */
public class AgentSelectItemBindingImpl extends RootOnlyBinding {

    @NonNull
    public final TextView agentName;

    @NonNull
    public final TextView agentState;

    private DistributionGroup.AgentDTO mAgent;

    public AgentSelectItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        agentName = root.findViewById(R.id.agent_name);
        agentState = root.findViewById(R.id.agent_state);
    }

    public void setAgent(@Nullable DistributionGroup.AgentDTO agent) {
        this.mAgent = agent;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        super.executeBindings();
        DistributionGroup.AgentDTO agent = mAgent;
        if (agent != null) {
            agentName.setText(agent.getDisplayName().trim());
            agentState.setText(agent.isLoggedIn() ? R.string.agent_logged_in : R.string.agent_logged_out);
        }
    }
}
