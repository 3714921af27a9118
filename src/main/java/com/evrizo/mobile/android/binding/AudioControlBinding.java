package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.voip.AudioRouteMenu;
import com.evrizo.mobile.android.ui.voip.CallController;
import com.evrizo.mobile.android.ui.voip.CallTransferViewModel;

/**
 * This is the abstract view holder for the in-call control row (voip_control). The row is bound by
 * VoipCallBindingImpl; the call screen reaches it as VoipInCallBinding.audioControls.
 */
public abstract class AudioControlBinding extends ViewDataBinding {

    public final LinearLayout addLayout;
    public final LinearLayout holdLayout;
    public final LinearLayout keypad;
    public final LinearLayout mute;
    public final ImageView muteButton;
    public final LinearLayout speaker;
    /**
     * The audio route button; its click opens the route menu anchored at mAnchorView.
     */
    public final ImageView speakerButton;
    /**
     * The label of the current audio route under speakerButton.
     */
    public final TextView speakerText;
    public final LinearLayout swapLayout;
    public final LinearLayout transfer;

    protected CallTransferViewModel mCall;
    protected CallController mCallControls;
    protected AudioRouteMenu mCallAvatar;
    protected ImageView mAnchorView;

    protected AudioControlBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout addLayout, LinearLayout holdLayout, LinearLayout keypad, LinearLayout mute,
            ImageView muteButton, LinearLayout speaker, ImageView speakerButton, TextView speakerText,
            LinearLayout swapLayout, LinearLayout transfer) {
        super(bindingComponent, root, localFieldCount);
        this.addLayout = addLayout;
        this.holdLayout = holdLayout;
        this.keypad = keypad;
        this.mute = mute;
        this.muteButton = muteButton;
        this.speaker = speaker;
        this.speakerButton = speakerButton;
        this.speakerText = speakerText;
        this.swapLayout = swapLayout;
        this.transfer = transfer;
    }

    public abstract void setCall(CallTransferViewModel call);

    public abstract void setCallControls(CallController callControls);

    public abstract void setCallAvatar(AudioRouteMenu callAvatar);

    public abstract void setAnchorView(ImageView anchorView);
}
