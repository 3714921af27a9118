package com.evrizo.mobile.android.binding;

import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.viewmodel.EventViewModel;

/**
 * Binds the meeting details (event_details_fragment): title, organizer, day, time, recurrence,
 * meeting id, dial-in numbers and note of the event; the footer joins the meeting (enabled from
 * ten minutes before the start) and the call icon opens the meeting's chat when it has one. Back
 * and close are left to the fragment. Dirty bits: 0x1 viewModel, 0x2 eventView, 0x4 full rebind.
 */
public class EventDetailsFragmentBindingImpl extends VoipCallBinding implements ClickListener.ViewClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.header_layout, 2);
        sViewsWithIds.put(R.id.header_title, 3);
        sViewsWithIds.put(R.id.footer_layout, 4);
        sViewsWithIds.put(R.id.footer_text, 5);
        sViewsWithIds.put(R.id.avatar_image, 6);
        sViewsWithIds.put(R.id.avatar_frame, 7);
        sViewsWithIds.put(R.id.call_icon, 8);
        sViewsWithIds.put(R.id.close_button, 9);
        sViewsWithIds.put(R.id.status_text, 10);
        sViewsWithIds.put(R.id.duration_text, 11);
        sViewsWithIds.put(R.id.name_text, 12);
        sViewsWithIds.put(R.id.number_text, 13);
        sViewsWithIds.put(R.id.state_text, 14);
        sViewsWithIds.put(R.id.label_text, 15);
        sViewsWithIds.put(R.id.detail_text, 16);
    }

    @NonNull
    private final LinearLayout rootLayout;

    private final View.OnClickListener joinListener;
    private final View.OnClickListener chatListener;

    private long mDirtyFlags = -1L;

    public EventDetailsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private EventDetailsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Button) bindings[1]
                , (LinearLayout) bindings[2]
                , (TextView) bindings[3]
                , (LinearLayout) bindings[4]
                , (TextView) bindings[5]
                , (ImageView) bindings[6]
                , (ImageView) bindings[7]
                , (ImageView) bindings[8]
                , (ImageButton) bindings[9]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (TextView) bindings[13]
                , (TextView) bindings[14]
                , (TextView) bindings[15]
                , (TextView) bindings[16]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        joinListener = new ClickListener(this, 1);
        chatListener = new ClickListener(this, 2);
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
    public void setViewModel(EventViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void setEventView(EventView eventView) {
        this.mEventView = eventView;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EventViewModel viewModel = mViewModel;
        EventView eventView = mEventView;

        if ((dirtyFlags & 0x6L) != 0) {
            String title = null;
            String organizer = null;
            String day = null;
            String time = null;
            String recurrence = null;
            String meetingId = null;
            CharSequence dialIn = null;
            String note = null;
            if (eventView != null) {
                title = eventView.getTitle();
                organizer = eventView.getOrganizer();
                if (eventView.getStartDate() != null) {
                    day = DateFormat.getMediumDateFormat(getRoot().getContext()).format(eventView.getStartDate());
                    time = AppUtils.formatTime(eventView.getStartDate(), getRoot().getContext());
                    if (eventView.getEndDate() != null) {
                        time += " - " + AppUtils.formatTime(eventView.getEndDate(), getRoot().getContext());
                    }
                }
                recurrence = eventView.getRecurrence();
                if (!TextUtils.isEmpty(eventView.getMeetingId())) {
                    meetingId = getRoot().getContext().getString(R.string.meeting_id_title) + " " + eventView.getMeetingId() + "#";
                }
                if (!TextUtils.isEmpty(eventView.getDialInNumbers())) {
                    dialIn = Html.fromHtml(eventView.getDialInNumbers());
                }
                note = eventView.getNote();
            }
            this.headerTitle.setText(title);
            this.nameText.setText(organizer);
            this.statusText.setText(day);
            this.durationText.setText(time);
            setText(this.stateText, recurrence);
            setText(this.numberText, meetingId);
            setText(this.labelText, dialIn);
            setText(this.detailText, note);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            boolean canJoin = viewModel != null && eventView != null && viewModel.canJoin(eventView);
            boolean startingSoon = viewModel != null && eventView != null && eventView.getStartDate() != null
                    && viewModel.isStartingSoon(eventView.getStartDate());
            this.callIcon.setVisibility(canJoin ? View.VISIBLE : View.GONE);
            this.footerLayout.setEnabled(startingSoon);
            this.footerLayout.setAlpha(startingSoon ? 1.0f : 0.5f);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.footerLayout.setOnClickListener(joinListener);
            this.callIcon.setOnClickListener(chatListener);
        }
    }

    /**
     * Shows text in view, hiding the view when there is none.
     */
    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void handleClick(int sourceId, View callbackArg_0) {
        EventViewModel viewModel = mViewModel;
        EventView eventView = mEventView;
        if (viewModel == null || eventView == null) {
            return;
        }
        switch (sourceId) {
            case 1:
                viewModel.openEvent(eventView);
                break;
            case 2:
                viewModel.joinMeeting(eventView);
                break;
        }
    }
}
