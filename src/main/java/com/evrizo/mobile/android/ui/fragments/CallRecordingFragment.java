package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.callrecording.ui.CallRecordingAdapter;
import com.evrizo.mobile.android.callrecording.ui.RecordingActionListener;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.ui.viewmodel.RecordingActionController;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The call recording tab (13): the live recordings of the user's calls, polled every second
 * while shown; each row pauses or resumes, saves or discards its recording.
 */
public class CallRecordingFragment extends Fragment implements RecordingActionListener {

    private RecordingActionController controller;
    private CallRecordingAdapter adapter;
    private View emptyText;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_recording, container, false);
        controller = new RecordingActionController(inflater.getContext().getApplicationContext());
        adapter = new CallRecordingAdapter(controller, this);
        RecyclerView list = view.findViewById(R.id.recording_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        emptyText = view.findViewById(R.id.recording_empty);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        show(controller.pollRecordings());
    }

    @Override
    public void onPause() {
        disposables.clear();
        super.onPause();
    }

    /**
     * An accepted action is shown at once rather than at the next poll.
     */
    @Override
    public void onRecordingActionDone() {
        show(controller.fetchRecordings());
    }

    /** Shows each list the recordings give, on the main thread, until the screen pauses. */
    private void show(Observable<List<CallRecordingDTO>> recordings) {
        disposables.add(recordings
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CallRecordingDTO>>() {
                    @Override
                    public void accept(List<CallRecordingDTO> list) {
                        if (getView() != null) {
                            adapter.setRecordings(list);
                            emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                }));
    }
}
