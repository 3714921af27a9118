package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.callrecording.ui.CallRecordingViewHolder;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;

/**
 * Binding of one call recording row (call_recording_item): the recording, and its view holder,
 * which supplies the texts, icons and button actions.
 */
public abstract class CallRecordingItemBinding extends ViewDataBinding {

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final TextView primaryText;

    @NonNull
    public final TextView secondaryText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final Chronometer recordingTimer;

    @NonNull
    public final ImageView pauseButton;

    @NonNull
    public final ImageView saveButton;

    protected CallRecordingDTO mRecording;

    protected CallRecordingViewHolder mHolder;

    protected CallRecordingItemBinding(Object bindingComponent, View root, int localFieldCount,
                                       ImageView avatarImage, TextView primaryText, TextView secondaryText,
                                       TextView statusText, Chronometer recordingTimer, ImageView pauseButton,
                                       ImageView saveButton) {
        super(bindingComponent, root, localFieldCount);
        this.avatarImage = avatarImage;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.statusText = statusText;
        this.recordingTimer = recordingTimer;
        this.pauseButton = pauseButton;
        this.saveButton = saveButton;
    }

    public abstract void setRecording(@Nullable CallRecordingDTO recording);

    @Nullable
    public CallRecordingDTO getRecording() {
        return mRecording;
    }

    public abstract void setHolder(@Nullable CallRecordingViewHolder holder);
}
