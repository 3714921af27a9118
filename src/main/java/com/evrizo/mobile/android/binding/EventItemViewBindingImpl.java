package com.evrizo.mobile.android.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.adapter.EventView;

/**
 * Binds one meeting row (event_item_view): title, "start - end" time and, for a series, its
 * recurrence. Dirty bits: 0x1 eventView, 0x2 full rebind.
 */
public class EventItemViewBindingImpl extends EventBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.title_text, 1);
        sViewsWithIds.put(R.id.event_time, 2);
        sViewsWithIds.put(R.id.event_recurrence, 3);
    }

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    private final TextView timeText;

    @NonNull
    private final TextView recurrenceText;

    private long mDirtyFlags = -1L;

    public EventItemViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private EventItemViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.timeText = (TextView) bindings[2];
        this.recurrenceText = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
    public void setEventView(@Nullable EventView eventView) {
        this.eventView = eventView;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        EventView view = eventView;
        String title = null;
        String time = null;
        String recurrence = null;
        if (view != null) {
            title = view.getTitle();
            if (view.getStartDate() != null) {
                time = AppUtils.formatTime(view.getStartDate(), getRoot().getContext());
                if (view.getEndDate() != null) {
                    time += " - " + AppUtils.formatTime(view.getEndDate(), getRoot().getContext());
                }
            }
            recurrence = view.getRecurrence();
        }
        this.titleText.setText(title);
        this.timeText.setText(time);
        this.recurrenceText.setText(recurrence);
        this.recurrenceText.setVisibility(TextUtils.isEmpty(recurrence) ? View.GONE : View.VISIBLE);
    }
}
