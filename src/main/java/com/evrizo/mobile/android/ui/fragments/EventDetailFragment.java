package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.VoipCallBinding;
import com.evrizo.mobile.android.data.api.events.EventsRepository;
import com.evrizo.mobile.android.data.api.events.mapper.EventViewMapper;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.viewmodel.EventViewModel;
import com.evrizo.mobile.android.ui.viewmodel.EventsViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Details of a meeting (argument eventViewObj), bound by event_details_fragment over
 * EventViewModel: its footer joins the audio (callback or dial-in numbers), the chat icon opens
 * the meeting's chat, and for a meeting of a chat the web meet button starts its web meet
 * (EventsViewModel.joinEvent). Back and close return to the list. The meeting is re-read as
 * stored each time the screen shows; for one the user organizes, edit opens it in the meeting
 * form (CreateEventFragment).
 */
public class EventDetailFragment extends Fragment {

    private Disposable disposable;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final VoipCallBinding binding = DataBindingUtil.inflate(inflater, R.layout.event_details_fragment, container, false);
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
        final View edit = binding.getRoot().findViewById(R.id.edit_button);
        disposable = EventsRepository.getInstance(EvrizoApplication.getInstance()).getEvent(eventView.getEventId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(final Event event) {
                        binding.setEventView(EventViewMapper.map(event));
                        binding.executePendingBindings();
                        boolean organizer = event.getOrganizer() != null
                                && TextUtils.equals(event.getOrganizer().getId(), AppPreferences.getInstance().getUserAddress());
                        edit.setVisibility(organizer ? View.VISIBLE : View.GONE);
                        edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Fragment form = new CreateEventFragment();
                                Bundle args = new Bundle();
                                args.putParcelable("event", event);
                                form.setArguments(args);
                                ((MainFragmentActivity) requireActivity()).addDetailsFragment(form);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        Logger2.error("EventDetailFragment", "the meeting could not be read: " + e);
                    }
                });
        binding.executePendingBindings();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroyView();
    }
}
