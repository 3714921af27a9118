package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.viewmodel.CreateEventViewModel;

/**
 * Binding of the meeting form (create_event_fragment): the event being edited and the view model
 * that runs the pickers. CreateEventViewModel writes the date, time, zone, recurrence and note
 * texts itself.
 */
public abstract class CreateEventFragmentBinding extends ViewDataBinding {

    @NonNull
    public final EditText nameInput;

    @NonNull
    public final TextView startDate;

    @NonNull
    public final TextView startTime;

    @NonNull
    public final TextView endDate;

    @NonNull
    public final TextView endTime;

    @NonNull
    public final TextView timeZoneText;

    @NonNull
    public final TextView recurrenceText;

    @NonNull
    public final LinearLayout reminderLayout;

    @NonNull
    public final TextView reminderText;

    @NonNull
    public final TextView noteText;

    protected Event mEvent;

    protected CreateEventViewModel mViewModel;

    protected CreateEventFragmentBinding(Object bindingComponent, View root, int localFieldCount,
                                         EditText nameInput, TextView startDate, TextView startTime,
                                         TextView endDate, TextView endTime, TextView timeZoneText,
                                         TextView recurrenceText, LinearLayout reminderLayout,
                                         TextView reminderText, TextView noteText) {
        super(bindingComponent, root, localFieldCount);
        this.nameInput = nameInput;
        this.startDate = startDate;
        this.startTime = startTime;
        this.endDate = endDate;
        this.endTime = endTime;
        this.timeZoneText = timeZoneText;
        this.recurrenceText = recurrenceText;
        this.reminderLayout = reminderLayout;
        this.reminderText = reminderText;
        this.noteText = noteText;
    }

    public abstract void setEvent(@Nullable Event event);

    @Nullable
    public Event getEvent() {
        return mEvent;
    }

    public abstract void setViewModel(@Nullable CreateEventViewModel viewModel);
}
