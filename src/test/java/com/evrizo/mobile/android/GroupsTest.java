package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.groups.CallLogItem;
import com.evrizo.mobile.android.groups.CallLogRepository;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupParser;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The groups tab and a group's agents; a group call log through CallLogRepository, with its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GroupsTest {

    private BackendServer backend;
    private MainFragmentActivity main;
    private final CallLogRepository repository = new CallLogRepository();

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        main = startConfigured(backend).get();
        repository.setUser(null, ApiUris.getUserDomain(), ApiUris.getUserName(), null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void groupsTabListsTheGroupsAndAGroupShowsItsAgents() throws Exception {
        clickMenuItem(main, main.getString(R.string.tab_groups));
        assertTrue(until(() -> main.findViewById(R.id.group_list) != null && ((ListView) main.findViewById(R.id.group_list)).getCount() == 2));
        ListView groups = (ListView) main.findViewById(R.id.group_list);
        View sales = groups.getAdapter().getView(0, null, groups);
        assertEquals("Sales queue", text(sales, android.R.id.text1));
        assertEquals("2 agents logged in, 1 free, 2 calls waiting", text(sales, android.R.id.text2));

        groups.performItemClick(sales, 0, 0);
        assertTrue(until(() -> main.findViewById(R.id.agent_list) != null));
        assertEquals("Sales queue", text(main.findViewById(android.R.id.content), R.id.agent_select_title));
        ListView agents = (ListView) main.findViewById(R.id.agent_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < agents.getCount(); i++) {
            View row = agents.getAdapter().getView(i, null, agents);
            shown.add(text(row, R.id.agent_name) + ": " + text(row, R.id.agent_state));
        }
        assertEquals("[Alice Example: Logged in, Bob Baker: Logged in, Carol Chen: Logged out]", shown.toString());
    }

    @Test
    public void groupCallLogComesBackParsedWithTheHandledRules() throws Exception {
        ArrayList<DistributionGroup> groups = new ArrayList<>(new DistributionGroupParser().parseGroups(get(ApiUris.acdAttendantGroupUri().toString())));
        repository.setGroupData(-1, groups, null, null);
        List<CallLogItem> items = callLog(repository.buildCallLogUrl(-1, 10, -1, CallLogItem.CallLogItemType.ALL, false, null));
        assertEquals(5, items.size());
        assertEquals(1, repository.getHintCount());
        assertEquals(3, repository.getMissedCount());
        // newest first: 2001 (Support line, a supervisor there), 1004, 1003, 1002, 1001 (Sales queue, an agent there)
        assertEquals(CallLogItem.CallLogItemType.FORWARDED, items.get(1).getItemType());
        boolean[] available = {false, false, true, false, true};
        boolean[] handledByUser = {false, false, true, false, false};
        for (int i = 0; i < items.size(); i++) {
            assertEquals("item " + i, available[i], repository.isAvailableToUser(items.get(i)));
            assertEquals("item " + i, handledByUser[i], repository.isHandledByUser(items.get(i)));
        }
        assertTrue(repository.isSupervisorInGroup(12) && !repository.isSupervisorInGroup(11));
        assertTrue(repository.isAgentInGroup(11) && !repository.isAgentInGroup(12));
    }

    @Test
    public void aSelectedGroupMakesTheUserSupervisorAndAnAgentOnlyWhenListed() throws Exception {
        DistributionGroup support = new DistributionGroupParser().parseGroups(get(ApiUris.acdAttendantGroupUri().toString())).get(1);
        repository.setGroupData(12, null, new ArrayList<>(support.getAgents()), support.getName());
        assertEquals("Support line", repository.getGroupName(12));
        assertTrue(repository.isSupervisorInGroup(12));
        assertFalse(repository.isAgentInGroup(12));

        List<CallLogItem> missed = callLog(repository.buildCallLogUrl(12, -1, -1, CallLogItem.CallLogItemType.MISSED, true, null));
        assertEquals(1, missed.size());
        assertFalse(repository.isAvailableToUser(missed.get(0)));
        List<CallLogItem> assigned = callLog(repository.buildAssignedCallLogUrl(11, -1, -1));
        assertEquals(1, assigned.size());
        assertTrue(repository.isHandledByUser(assigned.get(0)));
    }

    private List<CallLogItem> callLog(String url) throws Exception {
        return repository.parseCallLog(new JSONObject(get(url)));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
