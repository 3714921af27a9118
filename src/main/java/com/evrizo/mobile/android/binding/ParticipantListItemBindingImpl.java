package com.evrizo.mobile.android.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.conference.ParticipantListener;
import com.evrizo.mobile.android.generated.callback.ClickListener;

/**
 * Binds participant_list_item: the participant's name and preferred contact, and the remove
 * button, which reports the participant to the listener. Dirty bits: 0x1 participant, 0x2
 * listener, 0x4 full rebind.
 */
public class ParticipantListItemBindingImpl extends ParticipantItemView implements ClickListener.ViewClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.name_text, 1);
        sViewsWithIds.put(R.id.detail_text, 2);
        sViewsWithIds.put(R.id.remove_button, 3);
    }

    @NonNull
    private final LinearLayout rootLayout;

    private final View.OnClickListener removeListener;

    private long mDirtyFlags = -1L;

    public ParticipantListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ParticipantListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (ImageView) bindings[3]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        removeListener = new ClickListener(this, 1);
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
    public void setParticipant(@Nullable Participant participant) {
        this.mParticipant = participant;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void setListener(@Nullable ParticipantListener listener) {
        this.mListener = listener;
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
        Participant participant = mParticipant;
        if ((dirtyFlags & 0x5L) != 0) {
            String name = null;
            String detail = null;
            if (participant != null) {
                name = participant.getDisplayName();
                detail = participant.getPreferredContact();
            }
            this.nameText.setText(name);
            // The contact is shown only when it adds to the name.
            boolean showDetail = !TextUtils.isEmpty(detail) && !TextUtils.equals(detail, name);
            this.detailText.setText(showDetail ? detail : null);
            this.detailText.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.removeButton.setVisibility(mListener != null ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.removeButton.setOnClickListener(removeListener);
        }
    }

    @Override
    public void handleClick(int sourceId, View callbackArg_0) {
        ParticipantListener listener = mListener;
        Participant participant = mParticipant;
        if (listener != null && participant != null) {
            listener.onParticipantRemoved(participant);
        }
    }
}
