/*
 * Binds the in-call control row (mute, keypad, speaker, add, hold, swap, transfer) to three
 * observable sources and one plain view: a CallTransferViewModel, a CallController, an
 * AudioRouteMenu and an anchor ImageView. Each setter sets one dirty bit and requests a rebind,
 * and change notifications from the observed sources arrive through onFieldChange and set the same
 * bits. executeBindings takes and clears the bits under the lock, then updates only the views
 * whose source is dirty. Bit 0x10 marks a full rebind, which also picks light or dark icons from
 * the voip_background colour and attaches the click listeners. Clicks come back through
 * ClickListener objects as numeric source ids to handleClick, which calls into whichever source is
 * currently set.
 */
package com.evrizo.mobile.android.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.ViewUtils;
import com.evrizo.mobile.android.ui.voip.AudioRouteMenu;
import com.evrizo.mobile.android.ui.voip.CallController;
import com.evrizo.mobile.android.ui.voip.CallTransferViewModel;

public class VoipCallBindingImpl extends AudioControlBinding implements ClickListener.ViewClickHandler {

    /**
     * Null because the layout has no included sub-layouts for mapBindings to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 11–15 of the bindings array, for views that have an id but no binding
     * expression. Slots 0–10 are filled from the layout's own binding tags, so mapBindings needs
     * 16 slots in all.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mute, 11);
        sViewsWithIds.put(R.id.keypad, 12);
        sViewsWithIds.put(R.id.speaker, 13);
        sViewsWithIds.put(R.id.speaker_text, 14);
        sViewsWithIds.put(R.id.transfer, 15);
    }
    private final ConstraintLayout rootLayout;
    private final ImageView transferButton;
    private final ImageView keypadButton;
    private final ImageView addButton;
    private final ImageView holdButton;
    private final ImageView swapButton;
    private final View.OnClickListener holdListener;
    private final View.OnClickListener transferListener;
    private final View.OnClickListener keypadListener;
    /**
     * Bits are 0x1 call, 0x2 callControls, 0x4 callAvatar, 0x8 anchorView and 0x10 full rebind.
     * Higher bits are added only to the local copy inside executeBindings. The starting value -1
     * has every bit set, but the constructor's invalidateAll replaces it with 0x10.
     */
    private long dirtyFlags = -1L;
    private final View.OnClickListener swapListener;
    private final View.OnClickListener addListener;
    private final View.OnClickListener speakerListener;
    private final View.OnClickListener muteListener;
    /**
     * mapBindings walks the inflated root once and fills a 16-entry array that the private
     * constructor then casts slot by slot.
     */
    public VoipCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private VoipCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots, matching the registration ids 0, 1 and 2 used
        // by setCall, setCallControls and setCallAvatar. The view arguments must follow the
        // parameter order of the superclass constructor.
        super(bindingComponent, root, 3
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[6]
                , (LinearLayout) bindings[12]
                , (LinearLayout) bindings[11]
                , (ImageView) bindings[1]
                , (LinearLayout) bindings[13]
                , (ImageView) bindings[3]
                , (TextView) bindings[14]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[15]
        );
        // Clearing each bound view's tag drops the marker mapBindings used to find it, so the
        // view's tag is left empty for other uses.
        this.addLayout.setTag(null);
        this.holdLayout.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.transferButton = (ImageView) bindings[10];
        this.transferButton.setTag(null);
        this.keypadButton = (ImageView) bindings[2];
        this.keypadButton.setTag(null);
        this.addButton = (ImageView) bindings[5];
        this.addButton.setTag(null);
        this.holdButton = (ImageView) bindings[7];
        this.holdButton.setTag(null);
        this.swapButton = (ImageView) bindings[9];
        this.swapButton.setTag(null);
        this.muteButton.setTag(null);
        this.speakerButton.setTag(null);
        this.swapLayout.setTag(null);
        // Links this binding to the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // listeners
        swapListener = new ClickListener(this, 6);
        keypadListener = new ClickListener(this, 2);
        transferListener = new ClickListener(this, 7);
        addListener = new ClickListener(this, 4);
        speakerListener = new ClickListener(this, 3);
        holdListener = new ClickListener(this, 5);
        muteListener = new ClickListener(this, 1);
        // Schedules the first full bind, which is the only pass that sets icons and most click
        // listeners.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. This is enough because the masks 0x11, 0x12 and 0x14
                // used in executeBindings all include 0x10, so one full pass refreshes every
                // block.
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including between a setter call and the next
            // executeBindings.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCall(CallTransferViewModel Call) {
        // Observes the new object in slot 0 and stops observing the previous one. The property id
        // passed to notifyPropertyChanged lets observers of this binding react to the variable
        // itself changing.
        updateRegistration(0, Call);
        this.mCall = Call;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setAnchorView(ImageView AnchorView) {
        // No updateRegistration because an ImageView is not observable. Bit 0x8 updates no view in
        // executeBindings; the anchor is read only when the speaker button is clicked.
        this.mAnchorView = AnchorView;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setCallControls(CallController CallControls) {
        // Slot 1 routes the controller's change notifications to onCallControllerChanged.
        updateRegistration(1, CallControls);
        this.mCallControls = CallControls;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setCallAvatar(AudioRouteMenu CallAvatar) {
        // Slot 2 routes the menu's change notifications to onAudioRouteMenuChanged, which triggers
        // a new speaker icon.
        updateRegistration(2, CallAvatar);
        this.mCallAvatar = CallAvatar;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration, so each case casts to the
        // type registered in that slot. Returning true asks the base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onCallTransferViewModelChanged((CallTransferViewModel) object, fieldId);
            case 1 :
                return onCallControllerChanged((CallController) object, fieldId);
            case 2 :
                return onAudioRouteMenuChanged((AudioRouteMenu) object, fieldId);
        }
        return false;
    }
    private boolean onCallTransferViewModelChanged(CallTransferViewModel object, int fieldId) {
        // Only fieldId 0, the notification that the whole object changed, marks the call dirty; a
        // change to one named property returns false and causes no rebind. The two handlers below
        // follow the same rule.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onCallControllerChanged(CallController CallController, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onAudioRouteMenuChanged(AudioRouteMenu CallAvatar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a setter running during the pass sets fresh
            // bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CallTransferViewModel call = this.mCall;
        CallController callControls = this.mCallControls;
        AudioRouteMenu callAvatar = this.mCallAvatar;
        boolean callIsIdle = false;
        boolean callIsConnected = false;
        boolean callControlsIsMute = false;
        boolean callControlsIsOnHold = false;
        int addLayoutVisibility = 0;
        int holdLayoutVisibility = 0;
        int swapLayoutVisibility = 0;
        float swapLayoutAlpha = 0;
        int transferDrawableId = 0;
        Drawable transferDrawable = null;
        int keypadDrawableId = 0;
        Drawable keypadDrawable = null;
        int addDrawableId = 0;
        Drawable addDrawable = null;
        int holdDrawableId = 0;
        Drawable holdDrawable = null;
        int swapDrawableId = 0;
        Drawable swapDrawable = null;
        int muteDrawableId = 0;
        Drawable muteDrawable = null;
        Drawable callAvatarCurrentIcon = null;

        if ((dirtyFlags & 0x10L) != 0) {
                // flags for the light or dark variant of each control
                dirtyFlags |= ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.swapButton, R.color.voip_background)) ? 0x40000L : 0x20000L;
                dirtyFlags |= ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.muteButton, R.color.voip_background)) ? 0x100L : 0x80L;
                dirtyFlags |= ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.transferButton, R.color.voip_background)) ? 0x400L : 0x200L;
                dirtyFlags |= ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.holdButton, R.color.voip_background)) ? 0x1000000L : 0x800000L;
                dirtyFlags |= ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.addButton, R.color.voip_background)) ? 0x400000L : 0x200000L;
                dirtyFlags |= ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.keypadButton, R.color.voip_background)) ? 0x4000000L : 0x2000000L;
        }
        // Runs when the call changed or on a full rebind. With a null call both flags stay false,
        // giving hold visible, swap gone, add visible and swap alpha 0.6.
        if ((dirtyFlags & 0x11L) != 0) {
                if (call != null) {
                    // read call.isIdle()
                    callIsIdle = call.isIdle();
                    // read call.hasConnectedCallPair()
                    callIsConnected = call.hasConnectedCallPair();
                }
            // These bits record which branch was taken. Only the local copy holds them, and it is
            // discarded at the end of the pass.
            if((dirtyFlags & 0x11L) != 0) {
                if(callIsIdle) {
                        dirtyFlags |= 0x10000L;
                } else {
                        dirtyFlags |= 0x8000L;
                }
            }
            if((dirtyFlags & 0x11L) != 0) {
                if(callIsConnected) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x100000L;
                } else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x80000L;
                }
            }

                // read !callIsConnected ? View.VISIBLE : View.GONE
                holdLayoutVisibility = (!callIsConnected) ? View.VISIBLE : View.GONE;

                // read callIsConnected ? View.VISIBLE : View.GONE
                swapLayoutVisibility = ((callIsConnected) ? (View.VISIBLE) : (View.GONE));

                // read callIsIdle ? View.GONE : View.VISIBLE
                addLayoutVisibility = ((callIsIdle) ? (View.GONE) : (View.VISIBLE));

                // read callIsConnected ? 1.0f : 0.6f
                swapLayoutAlpha = ((callIsConnected) ? (1.0f) : (0.6f));
        }
        // With a null controller, mute and hold both read false, so both buttons show as
        // unselected.
        if ((dirtyFlags & 0x12L) != 0) {
                if (callControls != null) {
                    // read callControls.isMute()
                    callControlsIsMute = callControls.isMute();
                    // read callControls.isOnHold()
                    callControlsIsOnHold = callControls.isOnHold();
                }
            if((dirtyFlags & 0x12L) != 0) {
                if(callControlsIsMute) {
                        dirtyFlags |= 0x4000L;
                } else {
                        dirtyFlags |= 0x2000L;
                }
            }
        }
        // getCurrentIcon needs a Context, taken from the root view. A null menu leaves the icon
        // null, which clears the speaker image.
        if ((dirtyFlags & 0x14L) != 0) {
                if (callAvatar != null) {
                    // read callAvatar.getCurrentIcon(root context)
                    callAvatarCurrentIcon = callAvatar.getCurrentIcon(getRoot().getContext());
                }
        }
        // The drawables only change on a full rebind, so a theme change needs invalidateAll() to be called
        // again.
        if ((dirtyFlags & 0x10L) != 0) {
                // white icons on a dark background, black icons otherwise
                transferDrawableId = (ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.transferButton, R.color.voip_background)) ? (R.drawable.voip_control_transfer_w) : (R.drawable.voip_control_transfer_b));
                    transferDrawable = (ViewDataBinding.getDrawableFromResource(this.transferButton, transferDrawableId));

                keypadDrawableId = (ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.keypadButton, R.color.voip_background)) ? (R.drawable.voip_control_keypad_w) : (R.drawable.voip_control_keypad_b));
                    keypadDrawable = (ViewDataBinding.getDrawableFromResource(this.keypadButton, keypadDrawableId));

                addDrawableId = (ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.addButton, R.color.voip_background)) ? (R.drawable.voip_control_add_w) : (R.drawable.voip_control_add_b));
                    addDrawable = (ViewDataBinding.getDrawableFromResource(this.addButton, addDrawableId));

                holdDrawableId = (ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.holdButton, R.color.voip_background)) ? (R.drawable.voip_control_hold_w) : (R.drawable.voip_control_hold_b));
                    holdDrawable = (ViewDataBinding.getDrawableFromResource(this.holdButton, holdDrawableId));

                swapDrawableId = (ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.swapButton, R.color.voip_background)) ? (R.drawable.voip_control_swap_w) : (R.drawable.voip_control_swap_b));
                    swapDrawable = (ViewDataBinding.getDrawableFromResource(this.swapButton, swapDrawableId));

                muteDrawableId = (ViewUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.muteButton, R.color.voip_background)) ? (R.drawable.voip_control_mute_w) : (R.drawable.voip_control_mute_b));
                    muteDrawable = (ViewDataBinding.getDrawableFromResource(this.muteButton, muteDrawableId));
        }
        // The boolean passed to ViewBindingAdapter.setOnClick makes the swap button clickable only
        // when a connected call pair exists, even though its listener is attached on every pass of
        // this block.
        if ((dirtyFlags & 0x11L) != 0) {
                this.addLayout.setVisibility(addLayoutVisibility);
                this.holdLayout.setVisibility(holdLayoutVisibility);
                androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.swapButton, swapListener, callIsConnected);
                this.swapLayout.setVisibility(swapLayoutVisibility);
            // setAlpha exists only from API 11, so older builds keep the layout's default opacity.
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                        this.swapLayout.setAlpha(swapLayoutAlpha);
            }
        }
        // Listeners are attached only on a full rebind. The swap button is the exception: it is
        // handled above because its clickability follows the call state.
        if ((dirtyFlags & 0x10L) != 0) {
                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.transferButton, transferDrawable);
                this.transferButton.setOnClickListener(transferListener);
                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.keypadButton, keypadDrawable);
                this.keypadButton.setOnClickListener(keypadListener);
                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.addButton, addDrawable);
                this.addButton.setOnClickListener(addListener);
                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.holdButton, holdDrawable);
                this.holdButton.setOnClickListener(holdListener);
                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.swapButton, swapDrawable);
                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.muteButton, muteDrawable);
                this.muteButton.setOnClickListener(muteListener);
                this.speakerButton.setOnClickListener(speakerListener);
        }
        if ((dirtyFlags & 0x12L) != 0) {
                // Selected state drives the on/off look from the controller's live hold and mute
                // values.
                this.holdButton.setSelected(callControlsIsOnHold);
                this.muteButton.setSelected(callControlsIsMute);
        }
        if ((dirtyFlags & 0x14L) != 0) {
                // The icon reflects the audio route the menu reports at bind time. It changes
                // again only when the menu notifies a change or is replaced.
                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.speakerButton, callAvatarCurrentIcon);
        }
    }
    // callbacks
    @Override
    public final void handleClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            // Swap: asks the call view model to resume its active call. The click does nothing if
            // no call is bound.
            case 6: {
                // localize variables for thread safety
                // call != null
                boolean callJavaLangObjectNull = false;
                // call
                CallTransferViewModel call = mCall;


                // Reading the field into a local first means a setter on another thread cannot
                // null it between this check and the call.
                callJavaLangObjectNull = (call) != (null);
                if (callJavaLangObjectNull) {



                    call.resumeActiveCall();
                }
                break;
            }
            // Keypad: turns the controller's search mode on. The click is ignored while no
            // controller is set.
            case 2: {
                // localize variables for thread safety
                // callControls != null
                boolean callControlsJavaLangObjectNull = false;
                // callControls
                CallController callControls = mCallControls;


                callControlsJavaLangObjectNull = (callControls) != (null);
                if (callControlsJavaLangObjectNull) {



                    callControls.setSearchActive(true);
                }
                break;
            }
            // Transfer: opens contact search using the root view's Context.
            case 7: {
                // localize variables for thread safety
                // callControls != null
                boolean callControlsJavaLangObjectNull = false;
                // callControls
                CallController callControls = mCallControls;


                callControlsJavaLangObjectNull = (callControls) != (null);
                if (callControlsJavaLangObjectNull) {



                    callControls.openContactSearch(getRoot().getContext());
                }
                break;
            }
            // Add: calls refreshAudio(true) on the controller.
            case 4: {
                // localize variables for thread safety
                // callControls != null
                boolean callControlsJavaLangObjectNull = false;
                // callControls
                CallController callControls = mCallControls;


                callControlsJavaLangObjectNull = (callControls) != (null);
                if (callControlsJavaLangObjectNull) {



                    callControls.refreshAudio(true);
                }
                break;
            }
            // Speaker: passes the anchor view with the click. The anchor is null if setAnchorView
            // was never called, and the menu must be set or nothing happens.
            case 3: {
                // localize variables for thread safety
                // callAvatar != null
                boolean callAvatarJavaLangObjectNull = false;
                // anchorView
                ImageView anchorView = mAnchorView;
                // callAvatar
                AudioRouteMenu callAvatar = mCallAvatar;


                callAvatarJavaLangObjectNull = (callAvatar) != (null);
                if (callAvatarJavaLangObjectNull) {



                    callAvatar.onAudioButtonClick(getRoot().getContext(), anchorView);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // callControls
                CallController callControls = mCallControls;
                // call
                CallTransferViewModel call = mCall;


                // Hold checks in order: no call means nothing happens. If CallManager reports a
                // held call, the active call is resumed through the view model. Otherwise the
                // controller toggles hold; for example, if it is on hold it resumes, and if not it
                // holds.
                if (call != null) {
                    if (com.evrizo.mobile.android.CallManager.getInstance().getHeldCall() != null) {

                        call.resumeActiveCall();
                        break;
                    }
                    if (callControls != null) {
                        if (callControls.isOnHold()) {

                            callControls.resume();
                            break;
                        }

                        callControls.hold();
                    }
                }
                break;
            }
            // Mute toggles from the controller's current isMute value rather than the value cached
            // by the last bind, so a click is correct even if a rebind is still pending.
            case 1: {
                // localize variables for thread safety
                // callControls != null
                boolean callControlsJavaLangObjectNull = false;
                // callControls.isMute()
                boolean callControlsIsMute = false;
                // callControls
                CallController callControls = mCallControls;


                callControlsJavaLangObjectNull = (callControls) != (null);
                if (callControlsJavaLangObjectNull) {


                    // read callControls.isMute()
                    callControlsIsMute = callControls.isMute();

                    if(callControlsIsMute) {

                        callControls.unmute();
                    }
                    else {

                        callControls.mute();
                    }
                }
                break;
            }
        }
    }
}
