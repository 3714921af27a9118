package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.VoipCallBinding;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.viewmodel.EventViewModel;
import com.evrizo.mobile.android.ui.viewmodel.EventsViewModel;

/**
 * Details of a meeting (argument eventViewObj), bound by event_details_fragment over
 * EventViewModel: its footer joins the audio (callback or dial-in numbers), the chat icon opens
 * the meeting's chat, and for a meeting of a chat the web meet button starts its web meet
 * (EventsViewModel.joinEvent). Back and close return to the list.
 */
public class EventDetailFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VoipCallBinding binding = DataBindingUtil.inflate(inflater, R.layout.event_details_fragment, container, false);
        final EventView eventView = requireArguments().getParcelable("eventViewObj");
        EventViewModel viewModel = new ViewModelProvider(this).get(EventViewModel.class);
        viewModel.setContext(requireActivity());
        binding.setViewModel(viewModel);
        binding.setEventView(eventView);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragmentActivity) requireActivity()).popBackStackEntry();
            }
        };
        binding.backButton.setOnClickListener(back);
        binding.closeButton.setOnClickListener(back);
        View webMeet = binding.getRoot().findViewById(R.id.web_meet_button);
        webMeet.setVisibility(viewModel.canJoin(eventView) ? View.VISIBLE : View.GONE);
        webMeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventsViewModel events = new ViewModelProvider(requireActivity()).get(EventsViewModel.class);
                events.setContext(requireActivity());
                events.joinEvent(true, eventView);
            }
        });
        binding.executePendingBindings();
        return binding.getRoot();
    }
}
