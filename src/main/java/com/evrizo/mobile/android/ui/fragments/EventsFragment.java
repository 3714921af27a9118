package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.EventBinding;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.viewmodel.EventsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The meetings tab (10 with FeatureConferenceEnhanced): the user's meetings under their date
 * headers. A tap opens a meeting's details, a long tap deletes it, the button below makes a new
 * one (CreateEventFragment).
 */
public class EventsFragment extends Fragment {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_EVENT = 1;

    private EventsViewModel viewModel;
    private final EventsAdapter adapter = new EventsAdapter();
    private RecyclerView list;
    private View loading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        list = view.findViewById(R.id.event_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        loading = view.findViewById(R.id.events_loading);
        view.findViewById(R.id.new_meeting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragmentActivity) requireActivity()).addDetailsFragment(new CreateEventFragment());
            }
        });
        viewModel = new ViewModelProvider(requireActivity()).get(EventsViewModel.class);
        viewModel.setContext(requireActivity());
        viewModel.setEventsView(this);
        viewModel.getEvents().observe(getViewLifecycleOwner(), new Observer<ArrayList<EventView>>() {
            @Override
            public void onChanged(ArrayList<EventView> events) {
                adapter.setEvents(events);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.setEventsView(this);
        refreshList();
    }

    public void hideLoading() {
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    public void refreshList() {
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        viewModel.refresh();
    }

    /**
     * Scrolls to the date header of the section (the yyyy-MM-dd of a meeting's start).
     */
    public void showEventSection(String section, boolean startingSoon) {
        List<EventView> events = adapter.events;
        for (int i = 0; i < events.size(); i++) {
            if (TextUtils.equals(section, events.get(i).getSection())) {
                list.scrollToPosition(i > 0 ? i - 1 : i);
                return;
            }
        }
    }

    /**
     * Rows of the view model's list: a header row (event_item_header) for an EventView that holds
     * just a date label, a meeting row (event_item_view) for the others.
     */
    private class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<EventView> events = new ArrayList<>();

        void setEvents(List<EventView> events) {
            this.events = events != null ? events : new ArrayList<EventView>();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return events.get(position).getDateLabel() != null ? TYPE_HEADER : TYPE_EVENT;
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final EventBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    viewType == TYPE_HEADER ? R.layout.event_item_header : R.layout.event_item_view, parent, false);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(binding.getRoot()) {
            };
            if (viewType == TYPE_EVENT) {
                binding.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.openEventDetail(binding.getEventView());
                    }
                });
                binding.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        viewModel.confirmDelete(binding.getEventView());
                        return true;
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EventBinding binding = (EventBinding) holder.itemView.getTag();
            binding.setEventView(events.get(position));
            binding.executePendingBindings();
        }
    }
}
