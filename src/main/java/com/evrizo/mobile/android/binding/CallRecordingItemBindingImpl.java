package com.evrizo.mobile.android.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.callrecording.ui.CallRecordingViewHolder;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;

/**
 * Binds call_recording_item from its view holder: name lines, status text, pause and save icons
 * (shown only when the recording allows those actions), and the two buttons' clicks. The timer is
 * run by the holder. Dirty bits: 0x1 recording, 0x2 holder, 0x4 full rebind.
 */
public class CallRecordingItemBindingImpl extends CallRecordingItemBinding implements ClickListener.ViewClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.avatar_image, 1);
        sViewsWithIds.put(R.id.primary_text, 2);
        sViewsWithIds.put(R.id.secondary_text, 3);
        sViewsWithIds.put(R.id.status_text, 4);
        sViewsWithIds.put(R.id.recording_timer, 5);
        sViewsWithIds.put(R.id.pause_button, 6);
        sViewsWithIds.put(R.id.save_button, 7);
    }

    @NonNull
    private final LinearLayout rootLayout;

    private final View.OnClickListener pauseListener;
    private final View.OnClickListener saveListener;

    private long mDirtyFlags = -1L;

    public CallRecordingItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private CallRecordingItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (Chronometer) bindings[5]
                , (ImageView) bindings[6]
                , (ImageView) bindings[7]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        pauseListener = new ClickListener(this, 1);
        saveListener = new ClickListener(this, 2);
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
    public void setRecording(@Nullable CallRecordingDTO recording) {
        this.mRecording = recording;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void setHolder(@Nullable CallRecordingViewHolder holder) {
        this.mHolder = holder;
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
        CallRecordingViewHolder holder = mHolder;
        // Every text and icon comes from the holder, which reads the recording; without both
        // there is nothing to show yet.
        if ((dirtyFlags & 0x7L) != 0 && holder != null && mRecording != null) {
            this.primaryText.setText(holder.getPrimaryText());
            this.secondaryText.setText(holder.getSecondaryText());
            this.secondaryText.setVisibility(holder.hasSecondaryText() ? View.VISIBLE : View.GONE);
            this.statusText.setText(holder.getStatusText());
            this.pauseButton.setImageDrawable(holder.getPauseIcon());
            this.pauseButton.setVisibility(holder.isPausable() ? View.VISIBLE : View.GONE);
            this.saveButton.setImageDrawable(holder.getSaveIcon());
            this.saveButton.setVisibility(holder.isSavable() ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.pauseButton.setOnClickListener(pauseListener);
            this.saveButton.setOnClickListener(saveListener);
        }
    }

    @Override
    public void handleClick(int sourceId, View callbackArg_0) {
        CallRecordingViewHolder holder = mHolder;
        if (holder == null) {
            return;
        }
        switch (sourceId) {
            case 1:
                holder.togglePause();
                break;
            case 2:
                holder.toggleSave();
                break;
        }
    }
}
