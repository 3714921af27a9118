package com.evrizo.mobile.android.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.CallController;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds one call row: the remote name and the state label come from the CallController, the
 * state label shows until the call is connected and the timer once it has been answered. Pending
 * work is a bitmask in dirtyFlags: 0x1 call, 0x2 callController, 0x4 full rebind.
 */
public class VoipCallRowBindingImpl extends VoipCallRowBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.photo, 1);
        sViewsWithIds.put(R.id.call_info, 2);
    }

    private long dirtyFlags = -1L;

    public VoipCallRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private VoipCallRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (Chronometer) bindings[5]
                , (RelativeLayout) bindings[2]
                , (FrameLayout) bindings[0]
                , (CircleImageView) bindings[1]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
        );
        this.callLayout.setTag(null);
        this.voipRemoteName.setTag(null);
        this.voipCallState.setTag(null);
        this.callChronometer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void setCall(Call call) {
        this.mCall = call;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setCallController(CallController callController) {
        updateRegistration(0, callController);
        this.mCallController = callController;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a change of every property (id 0) of the controller rebinds the row.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Call call = this.mCall;
        CallController callController = this.mCallController;
        String remoteName = null;
        String stateLabel = null;
        int stateVisibility = View.GONE;
        int timerVisibility = View.GONE;

        if ((dirtyFlags & 0x7L) != 0) {
            if (callController != null) {
                remoteName = callController.getDisplayName(call);
                stateLabel = callController.getStateLabel(call, getRoot().getContext());
            }
            if (call != null) {
                Call.CallStates state = call.getCallState();
                stateVisibility = state != Call.CallStates.Connected ? View.VISIBLE : View.GONE;
                // answered once it has a duration: connected, held, being held or resumed
                timerVisibility = (state == Call.CallStates.Connected || state == Call.CallStates.OnHold
                        || state == Call.CallStates.Holding || state == Call.CallStates.Resuming
                        || state == Call.CallStates.RemoteHold) ? View.VISIBLE : View.GONE;
            }
            this.voipRemoteName.setText(remoteName);
            this.voipCallState.setText(stateLabel);
            this.voipCallState.setVisibility(stateVisibility);
            this.callChronometer.setVisibility(timerVisibility);
        }
    }
}
