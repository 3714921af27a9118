package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.voip.CallController;

/**
 * This is the abstract view holder for the answer and hang-up bar of the call screen
 * (voip_actionbar), reached as VoipInCallBinding.callButtons. The call screen moves the two
 * buttons inside buttonContainer itself.
 */
public abstract class VoipActionbarBinding extends ViewDataBinding {

    public final ImageView answerButton;
    public final FrameLayout buttonContainer;
    /**
     * Closes the in-call keypad; shown while the keypad is open.
     */
    public final ImageView dialpadToggle;
    public final ImageView hangupButton;

    protected CallController mCallController;

    protected VoipActionbarBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView answerButton, FrameLayout buttonContainer, ImageView dialpadToggle,
            ImageView hangupButton) {
        super(bindingComponent, root, localFieldCount);
        this.answerButton = answerButton;
        this.buttonContainer = buttonContainer;
        this.dialpadToggle = dialpadToggle;
        this.hangupButton = hangupButton;
    }

    public abstract void setCallController(CallController callController);
}
