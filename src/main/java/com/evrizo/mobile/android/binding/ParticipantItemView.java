package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.conference.ParticipantListener;

/**
 * Binding of one participant row (participant_list_item): the participant and the listener its
 * remove button reports to.
 */
public abstract class ParticipantItemView extends ViewDataBinding {

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final ImageView removeButton;

    protected Participant mParticipant;

    protected ParticipantListener mListener;

    protected ParticipantItemView(Object bindingComponent, View root, int localFieldCount,
                                  TextView nameText, TextView detailText, ImageView removeButton) {
        super(bindingComponent, root, localFieldCount);
        this.nameText = nameText;
        this.detailText = detailText;
        this.removeButton = removeButton;
    }

    public abstract void setParticipant(@Nullable Participant participant);

    public abstract void setListener(@Nullable ParticipantListener listener);

    /**
     * Shows the values set so far now, as a recycled row must before it is drawn again.
     */
    public void refresh() {
        executePendingBindings();
    }
}
