package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrizo.mobile.android.R;

/**
 * Binding of agent_select_dialog, a group's agents: the group name over the list of its agents
 * (agent_select_item rows, which the screen fills).
 */
public class AgentSelectDialogBindingImpl extends RootOnlyBinding {

    @NonNull
    public final TextView title;

    @NonNull
    public final ListView agentList;

    private String mGroupName;

    public AgentSelectDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        title = root.findViewById(R.id.agent_select_title);
        agentList = root.findViewById(R.id.agent_list);
    }

    public void setGroupName(@Nullable String groupName) {
        this.mGroupName = groupName;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        super.executeBindings();
        title.setText(mGroupName);
    }
}
