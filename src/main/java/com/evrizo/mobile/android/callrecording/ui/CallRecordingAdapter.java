package com.evrizo.mobile.android.callrecording.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.CallRecordingItemBinding;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.ui.viewmodel.RecordingActionController;

import java.util.ArrayList;
import java.util.List;

/**
 * The live call recordings, one CallRecordingViewHolder each. A new list changes a shown row by
 * the Bundle of its changed values (the keys CallRecordingViewHolder.update reads), so a row keeps
 * its running timer and shows the change's message; the durations alone change no row, as its
 * timer runs on by itself.
 */
public class CallRecordingAdapter extends RecyclerView.Adapter<CallRecordingViewHolder> {

    private final RecordingActionController controller;
    private final RecordingActionListener listener;
    private List<CallRecordingDTO> recordings = new ArrayList<>();

    public CallRecordingAdapter(RecordingActionController controller, RecordingActionListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    public void setRecordings(List<CallRecordingDTO> newRecordings) {
        final List<CallRecordingDTO> oldRecordings = recordings;
        final List<CallRecordingDTO> next = new ArrayList<>(newRecordings);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldRecordings.size();
            }

            @Override
            public int getNewListSize() {
                return next.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return TextUtils.equals(oldRecordings.get(oldPosition).getId(), next.get(newPosition).getId());
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return changes(oldRecordings.get(oldPosition), next.get(newPosition)).isEmpty();
            }

            @Override
            public Object getChangePayload(int oldPosition, int newPosition) {
                return changes(oldRecordings.get(oldPosition), next.get(newPosition));
            }
        });
        recordings = next;
        diff.dispatchUpdatesTo(this);
    }

    /**
     * The values of b that differ from a, under the keys CallRecordingViewHolder.update reads; the
     * durations go with the allowed actions, which change with every pause and resume.
     */
    static Bundle changes(CallRecordingDTO a, CallRecordingDTO b) {
        Bundle bundle = new Bundle();
        if (!TextUtils.equals(a.getDeviceType(), b.getDeviceType())) {
            bundle.putString("deviceType", b.getDeviceType());
        }
        if (!TextUtils.equals(a.getDisplayName(), b.getDisplayName())) {
            bundle.putString("displayName", b.getDisplayName());
        }
        if (a.isLocalDevice() != b.isLocalDevice()) {
            bundle.putBoolean("isLocalDevice", b.isLocalDevice());
        }
        List<String> allowed = b.getAllowedActions() != null ? b.getAllowedActions() : new ArrayList<String>();
        if (!allowed.equals(a.getAllowedActions() != null ? a.getAllowedActions() : new ArrayList<String>())) {
            bundle.putStringArrayList("allowedActions", new ArrayList<>(allowed));
            bundle.putInt("duration", b.getDuration());
            bundle.putInt("recordiDuration", b.getRecordingDuration());
        }
        if (a.isSaved() != b.isSaved()) {
            bundle.putBoolean("isSaved", b.isSaved());
        }
        if (a.isPaused() != b.isPaused()) {
            bundle.putBoolean("isPaused", b.isPaused());
        }
        return bundle;
    }

    @NonNull
    @Override
    public CallRecordingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CallRecordingItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.call_recording_item, parent, false);
        return new CallRecordingViewHolder(binding, controller, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull CallRecordingViewHolder holder, int position) {
        holder.bind(recordings.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull CallRecordingViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        for (Object payload : payloads) {
            holder.update((Bundle) payload);
        }
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }
}
