package com.evrizo.mobile.android.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.viewmodel.CreateEventViewModel;

/**
 * Binds create_event_fragment: the name and note of the event and the reminder label, a name typed
 * in goes back into the event, and taps on the dates and times open the view model's pickers and
 * on the note its note dialog. Dirty bits: 0x1 event, 0x2 viewModel, 0x4 full rebind.
 */
public class CreateEventFragmentBindingImpl extends CreateEventFragmentBinding implements ClickListener.ViewClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.event_name, 1);
        sViewsWithIds.put(R.id.start_date, 2);
        sViewsWithIds.put(R.id.start_time, 3);
        sViewsWithIds.put(R.id.end_date, 4);
        sViewsWithIds.put(R.id.end_time, 5);
        sViewsWithIds.put(R.id.time_zone_text, 6);
        sViewsWithIds.put(R.id.recurrence_text, 7);
        sViewsWithIds.put(R.id.reminder_layout, 8);
        sViewsWithIds.put(R.id.reminder_text, 9);
        sViewsWithIds.put(R.id.note_text, 10);
    }

    @NonNull
    private final ScrollView rootLayout;

    private final View.OnClickListener startDateListener;
    private final View.OnClickListener startTimeListener;
    private final View.OnClickListener endDateListener;
    private final View.OnClickListener endTimeListener;
    private final View.OnClickListener noteListener;

    private long mDirtyFlags = -1L;

    public CreateEventFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private CreateEventFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (EditText) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (LinearLayout) bindings[8]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
        );
        this.rootLayout = (ScrollView) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        startDateListener = new ClickListener(this, 1);
        startTimeListener = new ClickListener(this, 2);
        endDateListener = new ClickListener(this, 3);
        endTimeListener = new ClickListener(this, 4);
        noteListener = new ClickListener(this, 5);
        // The name typed in is the event's name (two-way binding of event.name).
        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Event event = mEvent;
                if (event != null) {
                    event.setName(s.toString());
                }
            }
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void setEvent(@Nullable Event event) {
        this.mEvent = event;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(@Nullable CreateEventViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Neither variable is observable.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Event event = mEvent;
        CreateEventViewModel viewModel = mViewModel;
        String name = null;
        String note = null;
        String reminder = null;

        if ((dirtyFlags & 0x7L) != 0) {
            if (event != null) {
                name = event.getName();
                note = event.getNote();
                if (viewModel != null) {
                    reminder = viewModel.reminderLabel(event.getMinutesBeforeMeetingReminder());
                }
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Only set when it differs, so the caret of a name being typed is kept.
            if (!android.text.TextUtils.equals(name, this.nameInput.getText())) {
                this.nameInput.setText(name);
            }
            this.noteText.setText(note);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.reminderText.setText(reminder);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.startDate.setOnClickListener(startDateListener);
            this.startTime.setOnClickListener(startTimeListener);
            this.endDate.setOnClickListener(endDateListener);
            this.endTime.setOnClickListener(endTimeListener);
            this.noteText.setOnClickListener(noteListener);
        }
    }

    @Override
    public void handleClick(int sourceId, View callbackArg_0) {
        CreateEventViewModel viewModel = mViewModel;
        if (viewModel == null) {
            return;
        }
        switch (sourceId) {
            case 1:
                viewModel.showDatePicker(true);
                break;
            case 2:
                viewModel.showTimePicker(true);
                break;
            case 3:
                viewModel.showDatePicker(false);
                break;
            case 4:
                viewModel.showTimePicker(false);
                break;
            case 5:
                viewModel.showNoteDialog();
                break;
        }
    }
}
