package com.evrizo.mobile.android.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.voip.AudioRouteMenu;
import com.evrizo.mobile.android.ui.voip.CallController;
import com.evrizo.mobile.android.ui.voip.CallTransferViewModel;

/**
 * Binds the call screen. The control row (inside controller) hides while the controller is
 * enabled or the keypad is open, the keypad shows while it is open; the transfer state shows while
 * a transfer runs, and the transfer button, which joins the two calls, while they can be
 * transferred. Pending work is a bitmask in dirtyFlags: 0x1 callController, 0x2
 * callTransferViewModel, 0x4 audioRouteMenu, 0x8 full rebind.
 */
public class VoipIncallBindingImpl extends VoipInCallBinding implements ClickListener.ViewClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds = null;
    static {
        // slots: 1 call_one, 2 call_two, 3 controller (4 audio_controls inside it), 5 dialpad,
        // 6 call_buttons, 7 status_text, 8 transfer_calls_button
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0,
                new String[] {"voip_call_row", "voip_second_call_row", "voip_dialpad", "voip_actionbar"},
                new int[] {1, 2, 5, 6},
                new int[] {R.layout.voip_call_row, R.layout.voip_second_call_row, R.layout.voip_dialpad, R.layout.voip_actionbar});
        sIncludes.setIncludes(3,
                new String[] {"voip_control"},
                new int[] {4},
                new int[] {R.layout.voip_control});
    }

    private final RelativeLayout rootLayout;
    private final FrameLayout controller;
    private final TextView transferCallsButton;
    private final View.OnClickListener transferCallsListener;
    private long dirtyFlags = -1L;

    public VoipIncallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private VoipIncallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
                , (AudioControlBinding) bindings[4]
                , (VoipActionbarBinding) bindings[6]
                , (VoipCallRowBinding) bindings[1]
                , (VoipCallRowBinding) bindings[2]
                , (VoipKeypadBinding) bindings[5]
                , (TextView) bindings[7]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.controller = (FrameLayout) bindings[3];
        this.controller.setTag(null);
        this.statusText.setTag(null);
        this.transferCallsButton = (TextView) bindings[8];
        this.transferCallsButton.setTag(null);
        setRootTag(root);
        transferCallsListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        callOne.invalidateAll();
        callTwo.invalidateAll();
        audioControls.invalidateAll();
        dialpad.invalidateAll();
        callButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return callOne.hasPendingBindings() || callTwo.hasPendingBindings()
                || audioControls.hasPendingBindings() || dialpad.hasPendingBindings()
                || callButtons.hasPendingBindings();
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
    public void setCallTransferViewModel(CallTransferViewModel callTransferViewModel) {
        updateRegistration(1, callTransferViewModel);
        this.mCallTransferViewModel = callTransferViewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Override
    public void setAudioRouteMenu(AudioRouteMenu audioRouteMenu) {
        updateRegistration(2, audioRouteMenu);
        this.mAudioRouteMenu = audioRouteMenu;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a change of every property (id 0) of a variable rebinds what reads it.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CallController callController = this.mCallController;
        CallTransferViewModel callTransferViewModel = this.mCallTransferViewModel;
        AudioRouteMenu audioRouteMenu = this.mAudioRouteMenu;

        if ((dirtyFlags & 0x9L) != 0) {
            boolean controllerEnabled = false;
            boolean searchActive = false;
            if (callController != null) {
                controllerEnabled = callController.enabled;
                searchActive = callController.getSearchActive();
            }
            this.controller.setVisibility((controllerEnabled || searchActive) ? View.GONE : View.VISIBLE);
            this.dialpad.getRoot().setVisibility(searchActive ? View.VISIBLE : View.GONE);
            this.callOne.setCallController(callController);
            this.callTwo.setCallController(callController);
            this.audioControls.setCallControls(callController);
            this.dialpad.setPresenter(callController);
            this.callButtons.setCallController(callController);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            boolean transferInProgress = false;
            boolean canTransfer = false;
            if (callTransferViewModel != null) {
                transferInProgress = callTransferViewModel.isTransferInProgress();
                canTransfer = callTransferViewModel.canTransfer();
            }
            this.statusText.setVisibility(transferInProgress ? View.VISIBLE : View.GONE);
            this.transferCallsButton.setVisibility(canTransfer ? View.VISIBLE : View.GONE);
            this.audioControls.setCall(callTransferViewModel);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.audioControls.setCallAvatar(audioRouteMenu);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            this.transferCallsButton.setOnClickListener(transferCallsListener);
        }
        callOne.executePendingBindings();
        callTwo.executePendingBindings();
        audioControls.executePendingBindings();
        dialpad.executePendingBindings();
        callButtons.executePendingBindings();
    }

    @Override
    public final void handleClick(int sourceId, View callbackArg_0) {
        CallTransferViewModel callTransferViewModel = mCallTransferViewModel;
        if (callTransferViewModel != null) {
            callTransferViewModel.confirmAndTransfer(getRoot().getContext());
        }
    }
}
