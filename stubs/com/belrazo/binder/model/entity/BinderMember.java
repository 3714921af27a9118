// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a member of a binder, a user or a team.
package com.belrazo.binder.model.entity;

public class BinderMember extends UserObject {
    public boolean isTeam() {
        return getPropertyBoolValue("is_team");
    }

    public boolean isOrg() {
        return getPropertyBoolValue("is_org");
    }

    public String getTeamName() {
        return getProperty("team_name");
    }
}
