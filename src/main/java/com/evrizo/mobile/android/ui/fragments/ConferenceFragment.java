package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.logging.Logger2;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The conferences tab (10, without FeatureConferenceEnhanced): the engine's conferences by name
 * and start; opening one shows its details through the host.
 */
public class ConferenceFragment extends Fragment {

    /**
     * The host, which shows a conference's details (ConferenceDetailsFragment).
     */
    public interface Listener {
        void openConferenceDetails(Conference conference);

        void showConferenceDetails(Conference conference);
    }

    private Listener listener;
    private ArrayAdapter<Conference> adapter;
    private TextView emptyText;
    private final Handler handler = new Handler(Looper.getMainLooper());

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
        View view = inflater.inflate(R.layout.fragment_conference, container, false);
        ListView list = view.findViewById(R.id.conference_list);
        emptyText = view.findViewById(R.id.conference_empty);
        adapter = new ArrayAdapter<Conference>(inflater.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<Conference>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Conference conference = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(conference.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(conference.getStartTime() != null
                        ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(conference.getStartTime())
                        : "");
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) {
                    listener.openConferenceDetails(adapter.getItem(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConferences();
    }

    /**
     * The engine may answer on another thread; the list is filled on the main thread.
     */
    private void loadConferences() {
        Engine engine = EvrizoApplication.getInstance().getStorage().getEngine();
        if (engine == null || engine.getConferenceService() == null) {
            return;
        }
        engine.getConferenceService().getConferences(new AsyncCompletion<List<Conference>>() {
            @Override
            public void onSuccess(final AsyncResult<List<Conference>> result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showConferences(result.getResult());
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger2.error("ConferenceFragment", "getConferences failed: {}", throwable.toString());
            }
        });
    }

    private void showConferences(List<Conference> conferences) {
        if (adapter == null || getView() == null) {
            return;
        }
        adapter.clear();
        if (conferences != null) {
            adapter.addAll(conferences);
        }
        emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
