package com.evrizo.mobile.android.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.voip.CallController;

/**
 * Binds the answer and hang-up bar: answer shows while the controller's call rings in, the keypad
 * toggle while the keypad is open. Clicks: 1 answer, 2 hang up (or decline), 3 close the keypad.
 * Pending work is a bitmask in dirtyFlags: 0x1 callController, 0x2 full rebind.
 */
public class VoipActionbarBindingImpl extends VoipActionbarBinding implements ClickListener.ViewClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_container, 4);
    }

    private final RelativeLayout rootLayout;
    private final View.OnClickListener answerListener;
    private final View.OnClickListener hangupListener;
    private final View.OnClickListener dialpadToggleListener;
    private long dirtyFlags = -1L;

    public VoipActionbarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private VoipActionbarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (ImageView) bindings[1]
                , (FrameLayout) bindings[4]
                , (ImageView) bindings[3]
                , (ImageView) bindings[2]
        );
        this.answerButton.setTag(null);
        this.hangupButton.setTag(null);
        this.dialpadToggle.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        answerListener = new ClickListener(this, 1);
        hangupListener = new ClickListener(this, 2);
        dialpadToggleListener = new ClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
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
    public void setCallController(CallController callController) {
        updateRegistration(0, callController);
        this.mCallController = callController;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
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
        CallController callController = this.mCallController;
        boolean ringingIn = false;
        boolean searchActive = false;

        if ((dirtyFlags & 0x3L) != 0) {
            if (callController != null) {
                Call call = callController.getCall();
                ringingIn = call != null && call.isIncoming() && call.getCallState() == Call.CallStates.Ringing;
                searchActive = callController.getSearchActive();
            }
            this.answerButton.setVisibility(ringingIn ? View.VISIBLE : View.GONE);
            this.dialpadToggle.setVisibility(searchActive ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.answerButton.setOnClickListener(answerListener);
            this.hangupButton.setOnClickListener(hangupListener);
            this.dialpadToggle.setOnClickListener(dialpadToggleListener);
        }
    }

    @Override
    public final void handleClick(int sourceId, View callbackArg_0) {
        CallController callController = mCallController;
        if (callController == null) {
            return;
        }
        switch (sourceId) {
            case 1:
                callController.answerCall(getRoot().getContext());
                break;
            case 2:
                callController.endCall();
                break;
            case 3:
                callController.setSearchActive(false);
                break;
        }
    }
}
