package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupParser;
import com.evrizo.mobile.android.http.volley.CacheManager;
import com.evrizo.mobile.android.logging.Logger2;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups tab (1): the user's distribution groups from the server's acdAttendantGroups, each
 * with its agent and queue counts; opening one shows its agents through the host.
 */
public class GroupsFragment extends Fragment {

    public interface Listener {
        void showGroupDetails(DistributionGroup itemData);
    }

    private Listener listener;
    private ArrayAdapter<DistributionGroup> adapter;
    private TextView emptyText;

    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        ListView list = view.findViewById(R.id.group_list);
        emptyText = view.findViewById(R.id.groups_empty);
        adapter = new ArrayAdapter<DistributionGroup>(inflater.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<DistributionGroup>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                DistributionGroup group = getItem(position);
                DistributionGroup.StatisticsDTO statistics = group.getStatistics();
                ((TextView) row.findViewById(android.R.id.text1)).setText(group.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(statistics == null ? "" : getString(R.string.group_statistic,
                        statistics.getLoggedInAgents(), statistics.getFreeAgents(), statistics.getCallsInQueue()));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) {
                    listener.showGroupDetails(adapter.getItem(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadGroups();
    }

    private void loadGroups() {
        Uri uri = ApiUris.acdAttendantGroupUri();
        if (uri == null) {
            return;
        }
        CacheManager.getInstance(getContext()).add(new StringRequest(Request.Method.GET, uri.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            showGroups(new DistributionGroupParser().parseGroups(response));
                        } catch (JSONException e) {
                            Logger2.error("GroupsFragment", "groups not parsed: {}", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger2.error("GroupsFragment", "groups not loaded: {}", String.valueOf(error));
                    }
                }));
    }

    private void showGroups(List<DistributionGroup> groups) {
        if (adapter == null || getView() == null) {
            return;
        }
        adapter.clear();
        adapter.addAll(groups);
        emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
