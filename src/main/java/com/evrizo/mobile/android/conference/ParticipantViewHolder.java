/*
 * RecyclerView holder that pushes a participant and the listener given at construction into its
 * ParticipantItemView binding. It then refreshes the binding on each bind, so recycled rows show
 * the new participant.
 */
package com.evrizo.mobile.android.conference;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.binding.ParticipantItemView;

public class ParticipantViewHolder extends RecyclerView.ViewHolder {
    private final ParticipantItemView binding;
    private ParticipantListener listener;

    public ParticipantViewHolder(ParticipantItemView participantItemView, ParticipantListener listener2) {
        super(participantItemView.getRoot());
        binding = participantItemView;
        listener = listener2;
    }

    public void bind(Participant participant) {
        binding.setParticipant(participant);
        binding.setListener(listener);
        binding.refresh();
    }
}
