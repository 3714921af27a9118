package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.AudioRouteMenu;
import com.evrizo.mobile.android.ui.voip.CallController;
import com.evrizo.mobile.android.ui.voip.CallTransferViewModel;

/**
 * This is the abstract view holder for the call screen (voip_incall). The two call rows, the
 * control row, the keypad and the answer bar are included layouts with their own bindings; the
 * three variables set here are handed on to them.
 */
public abstract class VoipInCallBinding extends ViewDataBinding {

    public final AudioControlBinding audioControls;
    public final VoipActionbarBinding callButtons;
    public final VoipCallRowBinding callOne;
    public final VoipCallRowBinding callTwo;
    public final VoipKeypadBinding dialpad;
    /**
     * Shows the transfer state while a transfer of the two calls runs.
     */
    public final TextView statusText;

    protected CallController mCallController;
    protected CallTransferViewModel mCallTransferViewModel;
    protected AudioRouteMenu mAudioRouteMenu;

    protected VoipInCallBinding(Object bindingComponent, View root, int localFieldCount,
            AudioControlBinding audioControls, VoipActionbarBinding callButtons, VoipCallRowBinding callOne,
            VoipCallRowBinding callTwo, VoipKeypadBinding dialpad, TextView statusText) {
        super(bindingComponent, root, localFieldCount);
        this.audioControls = audioControls;
        this.callButtons = callButtons;
        this.callOne = callOne;
        this.callTwo = callTwo;
        this.dialpad = dialpad;
        this.statusText = statusText;
    }

    public abstract void setCallController(CallController callController);

    public abstract void setCallTransferViewModel(CallTransferViewModel callTransferViewModel);

    public abstract void setAudioRouteMenu(AudioRouteMenu audioRouteMenu);

    public static VoipInCallBinding bind(View view) {
        // This uses the default binding component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static VoipInCallBinding bind(View view, Object component) {
        // Fails with a ClassCastException if the view was not inflated from voip_incall.
        return (VoipInCallBinding) ViewDataBinding.bind(component, view, R.layout.voip_incall);
    }
}
