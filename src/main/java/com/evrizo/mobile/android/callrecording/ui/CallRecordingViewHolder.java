/*
 * Binds one CallRecordingDTO to a data-bound list item, keeping its elapsed-time timer, status
 * line and pause/save buttons in step with the recording. bind stores the recording and this
 * holder on the binding, reloads the avatar only when the recording id changes, and posts
 * timerTick to resync the timer. update copies partial changes from a Bundle into the bound DTO,
 * then shows a transient message for four seconds before statusUpdater restores the status text
 * built from the recording. togglePause and toggleSave send the opposite action through
 * RecordingActionController and disable their button; a failure re-enables it and shows an error,
 * while a success notifies the RecordingActionListener. The public getters derive icons, texts and
 * flags from the bound recording.
 */
package com.evrizo.mobile.android.callrecording.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ResultCallback;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.binding.CallRecordingItemBinding;
import com.evrizo.mobile.android.data.avatar.loader.AvatarLoader2;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.ui.IconSpan;
import com.evrizo.mobile.android.ui.viewmodel.RecordingActionController;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Shows one call recording with its timer, status text and action buttons.
 */

public class CallRecordingViewHolder extends RecyclerView.ViewHolder {

    /**
     * Stays null when the single-argument constructor is used, yet almost every method
     * dereferences it.
     */
    private CallRecordingItemBinding binding;
    /**
     * Holds avatar-load subscriptions; it is cleared only when a different recording is bound.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private RecordingActionController controller;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the holder; it schedules the delayed status reset.
     */
    private Handler handler = new Handler();
    /**
     * A null or empty value means the status is built from the recording; a non-empty value takes
     * priority in getStatusText until it is cleared.
     */
    private CharSequence pendingMessage = null;
    /**
     * Records whether the timer was started, so start and stop are called only on actual
     * transitions.
     */
    private boolean timerRunning = false;
    private RecordingActionListener listener;
    /**
     * Posted to the timer view rather than run directly, so the resync runs on that view's thread
     * after any pending work.
     */
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };
    /**
     * Runs four seconds after a transient message appears and replaces it with the
     * recording-derived status.
     */
    private Runnable statusUpdater = new Runnable() {
        @Override
        public void run() {
            binding.statusText.setText(buildStatusText());
        }
    };

    /**
     * Leaves the binding, controller and listener null.
     */
    CallRecordingViewHolder(View v) {
        super(v);
    }

    CallRecordingViewHolder(CallRecordingItemBinding binding, RecordingActionController controller,
                            RecordingActionListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.controller = controller;
        this.listener = listener;
        this.disposables.clear();
    }

    /**
     * The first non-empty name of the recording, or an empty string
     */
    private String getRecordingName() {
        // Falls back from display name to user name to address; for example, an empty display name
        // with user name "u1" gives "u1".
        return !TextUtils.isEmpty(binding.getRecording().getDisplayName()) ?
                binding.getRecording().getDisplayName() :
                !TextUtils.isEmpty(binding.getRecording().getUserName()) ?
                        binding.getRecording().getUserName() :
                        !TextUtils.isEmpty(binding.getRecording().getAddress()) ?
                                binding.getRecording().getAddress() : "";
    }

    private CharSequence buildStatusText() {
        SpannableStringBuilder action = new SpannableStringBuilder();

        // An unsaved recording gets the save prompt followed by an icon drawn over a single space
        // character through IconSpan.
        if (!binding.getRecording().isSaved()) {
            action.append(EvrizoApplication.getInstance().getString(R.string.press_to_save_call_recording))
                    .append(' ')
                    .append(" ", new IconSpan(binding.statusText.getContext(), R.drawable.ic_content_save_rec_small),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            action.append(EvrizoApplication.getInstance().getString(R.string.call_recording_will_be_saved));
        }
        return action;
    }


    private void updateTimer() {
        // set the timer base from the elapsed duration
        int duration = binding.getRecording().getDuration();
        // minutes*60000 + seconds*1000 equals duration*1000, so with 125 seconds (2 min 5 s) the
        // base is 125000 ms in the past and the timer reads 02:05; a zero or negative duration
        // starts from now.
        if (duration > 0) {
            int minutes = duration / 60;
            int seconds = duration % 60;
            binding.recordingTimer.setBase(SystemClock.elapsedRealtime() - ((minutes * 60000) + seconds * 1000));
        } else {
            binding.recordingTimer.setBase(SystemClock.elapsedRealtime());
        }
        // start/stop the timer
        if (binding.getRecording().isPaused()) {
            // Runs on every tick, so the flag stops a paused timer only once and starts a running
            // one only once.
            if (timerRunning) {
                binding.recordingTimer.stop();
                timerRunning = false;
            }
        } else {
            if (!timerRunning) {
                binding.recordingTimer.start();
                timerRunning = true;
            }
        }
    }

    /**
     * Also cancels any scheduled statusUpdater, so a reset left over from an earlier message
     * cannot overwrite a newer one.
     */
    private void clearPendingMessage() {
        pendingMessage = "";
        this.handler.removeCallbacks(statusUpdater);
    }


    private void showPendingMessage() {
        // Displays the pending message for limited time
        if (!TextUtils.isEmpty(pendingMessage)) {
            binding.statusText.setText(pendingMessage);
            // The queued statusUpdater later rebuilds the status from the recording, ending the
            // message after 4000 ms.
            this.handler.postDelayed(statusUpdater, 4000);
        }
    }

    /**
     * Attempts paused or resumed state on the recording
     */
    public void togglePause() {
        // Always requests the opposite of the recording's current paused state.
        CallRecordingDTO.Action action = CallRecordingDTO.Action.PAUSE;
        if (binding.getRecording().isPaused()) {
            action = CallRecordingDTO.Action.RESUME;
        }

        this.controller.submitRecording(binding.getRecording().getId(), action, new ResultCallback<Void>() {
            @Override
            public void onFailure() {
                // On failure, re-enables the button, replaces any pending message with the error
                // text and shows it for four seconds.
                setButtonEnabled(true, binding.pauseButton);
                clearPendingMessage();
                pendingMessage = EvrizoApplication.getInstance().getString(R.string.call_recording_error);
                showPendingMessage();
            }

            @Override
            public void onSuccess(Void result) {
                if (listener != null) listener.onRecordingActionDone();
            }
        });

        // Disabled once the request is submitted; on success it stays disabled until getPauseIcon
        // re-enables it when the binding is evaluated again.
        setButtonEnabled(false, binding.pauseButton);
    }

    public void toggleSave() {
        CallRecordingDTO.Action action = CallRecordingDTO.Action.SAVE;
        if (binding.getRecording().isSaved()) {
            action = CallRecordingDTO.Action.DISCARD;
        }

        this.controller.submitRecording(binding.getRecording().getId(), action, new ResultCallback<Void>() {
            @Override
            public void onFailure() {
                setButtonEnabled(true, binding.saveButton);
                clearPendingMessage();
                pendingMessage = EvrizoApplication.getInstance().getString(R.string.call_recording_error);
                showPendingMessage();
            }

            @Override
            public void onSuccess(Void result) {
                if (listener != null) listener.onRecordingActionDone();
            }
        });

        setButtonEnabled(false, binding.saveButton);
    }

    public Drawable getPauseIcon() {
        Drawable drawable = binding.pauseButton.getResources().getDrawable(R.drawable.ic_content_pause_rec);

        List<String> allowedActions = binding.getRecording().getAllowedActions();
        // A non-empty allowedActions list decides the icon: RESUME present gives the resume icon.
        // Only a null or empty list falls back to the isPaused flag.
        if (allowedActions != null && allowedActions.size() > 0) {
            if (allowedActions.contains(CallRecordingDTO.Action.RESUME.name())) {
                drawable = binding.pauseButton.getResources().getDrawable(R.drawable.ic_content_resume_rec);
            }
        } else if (binding.getRecording().isPaused()) {
            drawable = binding.saveButton.getResources().getDrawable(R.drawable.ic_content_resume_rec);
        }

        // Side effect: reading the icon re-enables the button, which clears the disabled state set
        // by togglePause.
        setButtonEnabled(true, binding.pauseButton);
        return drawable;
    }

    public String getSecondaryText() {
        // The name becomes secondary text only when a title occupies the primary line; otherwise
        // there is none.
        return !TextUtils.isEmpty(binding.getRecording().getTitle()) ? getRecordingName() : "";
    }

    public CharSequence getStatusText() {
        // A non-empty pending message hides the normal status until it is cleared.
        return TextUtils.isEmpty(pendingMessage) ? buildStatusText() : pendingMessage;
    }

    public Drawable getSaveIcon() {
        Drawable drawable = binding.saveButton.getResources().getDrawable(R.drawable.ic_content_save_rec);

        List<String> allowedActions = binding.getRecording().getAllowedActions();
        if (allowedActions != null && allowedActions.size() > 0) {
            // As with the pause icon, the server list wins when present: DISCARD present gives the
            // discard icon; otherwise isSaved decides.
            if (allowedActions.contains(CallRecordingDTO.Action.DISCARD.name())) {
                drawable = binding.saveButton.getResources().getDrawable(R.drawable.ic_content_discard_rec);
            }
        } else if (binding.getRecording().isSaved()) {
            drawable = binding.saveButton.getResources().getDrawable(R.drawable.ic_content_discard_rec);
        }

        // Re-enables the save button each time the icon is read, undoing the disable set by
        // toggleSave.
        setButtonEnabled(true, binding.saveButton);
        return drawable;
    }

    private void loadAvatar(String phoneNumber) {
        // Empty numbers and any number containing "internal" get the default avatar without a
        // network load.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.contains("internal")) {
            binding.avatarImage.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_avatar));
        } else {
            // Loads on the io scheduler and delivers on the main thread; the subscription goes
            // into disposables, so binding a different recording cancels a load still in flight.
            AvatarLoader2.load(itemView.getContext(), phoneNumber)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            binding.avatarImage.setImageBitmap(bitmap);
                            binding.avatarImage.postInvalidate();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed load falls back to the default avatar.
                            if (binding.avatarImage.getContext() != null) {
                                binding.avatarImage.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_avatar));
                                binding.avatarImage.postInvalidate();
                            }
                        }
                    });
        }
    }

    public String getPrimaryText() {
        // Title first; otherwise the same name fallback used for the secondary text.
        return !TextUtils.isEmpty(binding.getRecording().getTitle()) ? binding.getRecording().getTitle() : getRecordingName();
    }

    public boolean isPausable() {
        boolean isPausable = false;
        List<String> allowedActions = binding.getRecording().getAllowedActions();
        // True if any allowed name parses to PAUSE or RESUME; names fromName cannot parse are
        // skipped. For example, ["SAVE","RESUME"] gives true, and an empty list gives false.
        if (allowedActions != null && allowedActions.size() > 0) {
            for (String action : allowedActions) {
                CallRecordingDTO.Action allowed = CallRecordingDTO.Action.fromName(action);
                if (allowed != null && (allowed == CallRecordingDTO.Action.PAUSE ||
                        allowed == CallRecordingDTO.Action.RESUME)) {
                    isPausable = true;
                }
            }
        }
        return isPausable;
    }

    public boolean hasSecondaryText() {
        return !TextUtils.isEmpty(getSecondaryText());
    }

    public boolean isSavable() {
        boolean isSavable = false;
        List<String> allowedActions = binding.getRecording().getAllowedActions();
        // Same scan as isPausable, matching SAVE or DISCARD instead.
        if (allowedActions != null && allowedActions.size() > 0) {
            for (String action : allowedActions) {
                CallRecordingDTO.Action allowed = CallRecordingDTO.Action.fromName(action);
                if (allowed != null && (allowed == CallRecordingDTO.Action.SAVE ||
                        allowed == CallRecordingDTO.Action.DISCARD)) {
                    isSavable = true;
                }
            }
        }
        return isSavable;
    }

    public void bind(CallRecordingDTO cr) {
        // clears currently pending message
        clearPendingMessage();
        // Ids are compared with TextUtils.equals, so two null ids also match; when nothing is
        // bound yet, the recording counts as different.
        boolean isSameRecording = binding.getRecording() != null && TextUtils.equals(cr.getId(), binding.getRecording().getId());
        // Only a different recording drops pending loads and reloads the avatar
        if (!isSameRecording) {
            disposables.clear();
            loadAvatar(cr.getPhoneNumber());
        }
        binding.setRecording(cr);
        binding.setHolder(this);
        // Resyncs the timer for the new data on every bind, including a rebind of the same
        // recording.
        binding.recordingTimer.post(timerTick);
    }

    private CharSequence getUpdateMessage(Bundle cr) {
        // A paused flag takes precedence; an isSaved of true yields an empty message, so no
        // transient text is shown.
        if (cr.containsKey("isPaused")) {
            return cr.getBoolean("isPaused") ?
                    EvrizoApplication.getInstance().getString(R.string.call_recording_is_paused) :
                    EvrizoApplication.getInstance().getString(R.string.call_recording_resumed);
        } else if (cr.containsKey("isSaved") && !cr.getBoolean("isSaved")) {
            return EvrizoApplication.getInstance().getString(R.string.call_recording_discarded);
        } else {
            return "";
        }
    }

    /**
     * Requires a recording to be bound already, since each present key is written into
     * binding.getRecording() in place.
     */
    void update(Bundle cr) {
        // clears currently pending message
        clearPendingMessage();

        if (cr.containsKey("deviceType")) {
            binding.getRecording().setDeviceType(cr.getString("deviceType"));
        }
        if (cr.containsKey("displayName")) {
            binding.getRecording().setDisplayName(cr.getString("displayName"));
        }
        if (cr.containsKey("isLocalDevice")) {
            binding.getRecording().setLocalDevice(cr.getBoolean("isLocalDevice"));
        }
        if (cr.containsKey("allowedActions")) {
            binding.getRecording().setAllowedActions(cr.getStringArrayList("allowedActions"));

            // Both durations are read only when allowedActions is present; a missing key yields 0
            // from getInt.
            int duration = cr.getInt("duration");
            int recordiDuration = cr.getInt("recordiDuration");
            binding.getRecording().setDuration(duration);
            binding.getRecording().setRecordingDuration(recordiDuration);
        }
        if (cr.containsKey("isSaved")) {
            binding.getRecording().setSaved(cr.getBoolean("isSaved"));
        }
        if (cr.containsKey("isPaused")) {
            binding.getRecording().setPaused(cr.getBoolean("isPaused"));
            // The timer is resynced only when the paused state changes.
            binding.recordingTimer.post(timerTick);
        }

        // showPendingMessage does nothing for an empty message, so the status text keeps the
        // recording-derived value.
        pendingMessage = getUpdateMessage(cr);
        showPendingMessage();

        // Makes the binding re-evaluate its expressions from the changed DTO, which also re-runs
        // any icon getters it uses.
        binding.invalidateAll();
    }


    /**
     * Toggle the enabled color scheme based on the value of enabled
     */
    private void setButtonEnabled(boolean enabled, ImageView view) {
        // Disabled buttons are drawn at half opacity; enabled ones at full opacity.
        view.setEnabled(enabled);
        if (enabled) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(.5f);
        }
    }
}
