/*
 * Shows the in-call screen for up to two simultaneous VoIP calls and keeps it in step with
 * call-engine events. The fragment registers itself as a call state and call lifecycle listener in
 * onCreate. Each created or known call goes into the first free slot, callOne and then callTwo,
 * through addCall, which then replays the call's state through onCallStateChanged so the layout
 * matches it. State changes move the answer and hangup buttons, compact the first row when a
 * second call appears, start per-call timers and mark the active row through the
 * CallTransferViewModel. When both slots are empty after a termination, history is refreshed and
 * the dialog is dismissed.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.ArcMotion;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.Observable;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.binding.VoipInCallBinding;
import com.evrizo.mobile.android.data.avatar.loader.AvatarLoader2;
import com.evrizo.mobile.android.data.avatar.loader.NameAvatarLoader;
import com.evrizo.mobile.android.history.CommunicationHistorySync;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Receives call lifecycle events (created, remote party changed, terminated) and call state events
 * from the engine's call service; both registrations last from onCreate to onDestroy.
 */
public class VoipDialogFragment extends CallScreenDialog implements CallLifecycleListener, CallStateListener {

    /**
     * Opacity given to the row that is not active when two calls are shown;
     * setCallViewActive(false, ...) applies it and the Resuming state restores 1.0.
     */
    private float inactiveAlpha = 0.5f;

    /**
     * Created in onCreateView; every method that touches the views goes through it, so they expect
     * the view to have been created.
     */
    private VoipInCallBinding binding;
    /**
     * Holds the call that currently drives the audio controls; the avatar loaders compare their
     * call against it to decide whether to refresh the call notification.
     */
    private CallController audioController;
    /**
     * Tracks which call is active and whether a transfer is in progress; the highlight methods and
     * click handlers read and set it.
     */
    private CallTransferViewModel callStateTracker;
    /**
     * Supplies the audio device label and icon for updateAudioDeviceUi and is closed when the last
     * call ends.
     */
    private AudioRouteMenu callHelper;

    /**
     * Puts both buttons on the horizontal centre for the single or outgoing call case, undoing the
     * right and left gravities set by switchToTwoCallLayout; setLayoutParams is needed so the
     * changed gravity triggers a new layout.
     */
    private void centerCallButtons() {
        FrameLayout.LayoutParams layoutButtons =
                (FrameLayout.LayoutParams) binding.callButtons.answerButton.getLayoutParams();
        layoutButtons.gravity = Gravity.CENTER_HORIZONTAL;
        binding.callButtons.answerButton.setLayoutParams(layoutButtons);

        FrameLayout.LayoutParams textLayout =
                (FrameLayout.LayoutParams) binding.callButtons.hangupButton.getLayoutParams();
        textLayout.gravity = Gravity.CENTER_HORIZONTAL;
        binding.callButtons.hangupButton.setLayoutParams(textLayout);
    }

    /**
     * Makes room for a second row: callOne gets the compact avatar and info layout, and its height
     * becomes wrap_content so callTwo fits below it.
     */
    private void shrinkFirstCallView() {
        layoutCallOneCompact();

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) binding.callOne.callLayout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        binding.callOne.callLayout.setLayoutParams(layoutParams);
        binding.getRoot().invalidate();
    }

    /**
     * Chooses which row to highlight from the CallManager's view of the calls rather than from the
     * tracker alone. The multi-call branch expects both slots to hold a call, since it reads the
     * unique id from each.
     */
    private void highlightActiveCall() {
        Logger2.debug("VoipDialogFragment", " Highlighting Active Call.");
        // With a single call the row keeps full opacity but drops the active background, so
        // nothing looks selected.
        if (!CallManager.getInstance().hasMultipleCalls()) {
            // Only one call
            setCallViewInactive(binding.callOne.callLayout);
        } else {
            // More than one call active
            Call activeCall = CallManager.getInstance().getConnectedCall();
            // A connected call wins; if there is none, a held call is treated as active. An id
            // that matches neither slot leaves the highlight unchanged.
            if (activeCall == null) {
                activeCall = CallManager.getInstance().getHeldCall();
            }
            if (activeCall != null) {
                Logger2.debug("VoipDialogFragment", " Highlighting Active Call id : " + activeCall.getUniqueId());
                if (TextUtils.equals(activeCall.getUniqueId(), binding.callOne.getCall().getUniqueId())) {
                    callStateTracker.setActiveCall(binding.callOne.getCall());
                    highlightActiveCallView();
                } else if (TextUtils.equals(activeCall.getUniqueId(),
                        binding.callTwo.getCall().getUniqueId())) {
                    callStateTracker.setActiveCall(binding.callTwo.getCall());
                    highlightActiveCallView();
                }
            } else {
                // No connected or held call, for example two calls still ringing, so callOne is
                // chosen as long as the manager reports any call.
                List<Call> calls = CallManager.getInstance().getCalls();
                if (calls != null && !calls.isEmpty()) {
                    callStateTracker.setActiveCall(binding.callOne.getCall());
                    highlightActiveCallView();
                }
            }
        }
    }


    /**
     * Animates into the connected single-card layout and turns the controller's enabled flag off,
     * the opposite of what switchToTwoCallLayout and the calling states do.
     */
    private void showCallCard() {
        animateCallLayoutChange();
        audioController.setEnabled(false);
    }

    /**
     * Starts a delayed transition, so the visibility change that follows is animated: the dialpad
     * slides for 400 ms while dialpad and controller cross-fade over 200 ms. The visibility itself
     * comes from data binding, which is why callers invalidate the binding right after this call.
     */
    private void animateDialpad(boolean show) {
        TransitionSet set = new TransitionSet();

        Slide slide = new Slide();
        slide.setDuration(400);
        // Decelerating curve when the dialpad comes in and accelerating when it leaves.
        slide.setInterpolator(show ? new androidx.interpolator.view.animation.LinearOutSlowInInterpolator() : new androidx.interpolator.view.animation.FastOutLinearInInterpolator());
        slide.addTarget(R.id.dialpad);

        // Fades the dialpad itself in when showing and out when hiding.
        Fade controllerFade = new Fade(show ? Fade.IN : Fade.OUT);
        controllerFade.setDuration(200);
        controllerFade.addTarget(R.id.dialpad);

        // Fades the controller the opposite way to the dialpad, so only one of them is visible at
        // the end.
        Fade dialFade = new Fade(show ? Fade.OUT : Fade.IN);
        dialFade.setDuration(200);
        dialFade.addTarget(R.id.controller);

        set.addTransition(slide)
                .addTransition(controllerFade)
                .addTransition(dialFade);

        TransitionManager.beginDelayedTransition((ViewGroup) binding.getRoot(), set);
        if (show) {
            // The toggle button gets a pop-in or pop-out animation to match the direction.
            binding.callButtons.dialpadToggle.startAnimation(AnimationUtils.loadAnimation(EvrizoApplication.getInstance(),
                    R.anim.popin));
        } else {
            binding.callButtons.dialpadToggle.startAnimation(AnimationUtils.loadAnimation(EvrizoApplication.getInstance(),
                    R.anim.popout));
        }

    }

    /**
     * Two-call layout used when a second call rings: answer on the right and hangup on the left,
     * controller hidden, and the controller's enabled flag set.
     */
    private void switchToTwoCallLayout() {

        FrameLayout.LayoutParams layoutButtons =
                (FrameLayout.LayoutParams) binding.callButtons.answerButton.getLayoutParams();
        layoutButtons.gravity = Gravity.RIGHT;
        binding.callButtons.answerButton.setLayoutParams(layoutButtons);

        FrameLayout.LayoutParams done =
                (FrameLayout.LayoutParams) binding.callButtons.hangupButton.getLayoutParams();
        done.gravity = Gravity.LEFT;
        binding.callButtons.hangupButton.setLayoutParams(done);

        binding.getRoot().findViewById(R.id.controller).setVisibility(View.GONE);
        audioController.setEnabled(true);

        binding.callButtons.buttonContainer.invalidate();
    }


    /**
     * Only callOne's id is compared; any other active id is taken to mean callTwo. Needs callOne
     * to hold a call, and does nothing while the tracker has no active call or an empty id.
     */
    private void highlightActiveCallView() {
        if (callStateTracker.hasCall() && !TextUtils.isEmpty(callStateTracker.getActiveCallId())) {
            if (TextUtils.equals(binding.callOne.getCall().getUniqueId(),
                    callStateTracker.getActiveCallId())) {
                setCallViewActive(true, binding.callOne.callLayout);
                setCallViewActive(false, binding.callTwo.callLayout);
                Logger2.debug("VoipDialogFragment", " 1st Call active");
            } else {
                setCallViewActive(true, binding.callTwo.callLayout);
                setCallViewActive(false, binding.callOne.callLayout);
                Logger2.debug("VoipDialogFragment", " 2nd Call active");
            }
        }
    }

    /**
     * The transition is begun before the layout params change, so TransitionManager records the
     * old bounds and animates buttons and name over 200 ms, the photo along an arc over 300 ms and
     * the controller fade-in over 400 ms, all together.
     */
    private void animateCallLayoutChange() {

        ChangeBounds changeBax = new ChangeBounds();
        changeBax.setDuration(200);
        changeBax.addTarget(R.id.answer_button);
        changeBax.addTarget(R.id.hangup_button);
        changeBax.addTarget(R.id.voip_remote_name);

        ChangeBounds bounds = new ChangeBounds();
        bounds.setPathMotion(new ArcMotion());
        bounds.setDuration(300);
        bounds.addTarget(R.id.photo);

        Fade fade = new Fade(Fade.IN);
        fade.setDuration(400);
        fade.addTarget(R.id.controller);

        Fade fade1 = new Fade(Fade.IN);
        fade1.setDuration(500);
        fade1.addTarget(R.id.transparent_background_view);

        TransitionSet set = new TransitionSet();
        set.setOrdering(TransitionSet.ORDERING_TOGETHER);
        set.addTransition(changeBax).addTransition(bounds).addTransition(fade);
        TransitionManager.beginDelayedTransition((ViewGroup) binding.getRoot(), set);

        // The same centring as centerCallButtons, done here inside the running transition so that
        // the move is animated.
        FrameLayout.LayoutParams layoutButtons =
                (FrameLayout.LayoutParams) binding.callButtons.answerButton.getLayoutParams();
        layoutButtons.gravity = Gravity.CENTER_HORIZONTAL;
        binding.callButtons.answerButton.setLayoutParams(layoutButtons);

        FrameLayout.LayoutParams textLayout =
                (FrameLayout.LayoutParams) binding.callButtons.hangupButton.getLayoutParams();
        textLayout.gravity = Gravity.CENTER_HORIZONTAL;
        binding.callButtons.hangupButton.setLayoutParams(textLayout);

        // The compact avatar and info layout are applied inside the same transition, and
        // invalidateAll makes the binding refresh the bound views.
        layoutCallOneCompact();
        binding.invalidateAll();
    }

    /**
     * Compact row: an 80 dp avatar in the top-left and the call info pushed right by the avatar
     * plus 12 dp. At density 2.0 that is 160 + 24 = 184 px of left margin; each dp value is
     * truncated to int on its own.
     */
    private void layoutCallOneCompact() {
        FrameLayout.LayoutParams compactLayout =
                (FrameLayout.LayoutParams) binding.callOne.photo.getLayoutParams();
        compactLayout.gravity = Gravity.LEFT | Gravity.TOP;
        compactLayout.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f,
                getActivity().getResources().getDisplayMetrics());
        compactLayout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f,
                getActivity().getResources().getDisplayMetrics());
        binding.callOne.photo.setLayoutParams(compactLayout);

        // shift the call info to the right to reserve avatar space
        FrameLayout.LayoutParams controllerLayout =
                (FrameLayout.LayoutParams) binding.callOne.callInfo.getLayoutParams();

        int avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f,
                getActivity().getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f,
                getActivity().getResources().getDisplayMetrics());
        controllerLayout.gravity = Gravity.LEFT;
        controllerLayout.leftMargin = avatarSize + padding;
        binding.callOne.callInfo.setLayoutParams(controllerLayout);

        // adjust remote name to mimic single call case
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) binding.callOne.voipRemoteName.getLayoutParams();
        // CENTER_HORIZONTAL is removed before start alignment is added, so the name does not stay
        // centred with both rules active.
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        binding.callOne.voipRemoteName.setGravity(Gravity.LEFT);
        binding.callOne.voipCallState.setGravity(Gravity.LEFT);

        // The name is set to a fixed 20 sp in the compact row.
        binding.callOne.voipRemoteName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        binding.callOne.voipRemoteName.setLayoutParams(layoutParams);
    }


    /**
     * Returns one shared instance, created on first call. message is ignored. The same fragment
     * object is reused until it is destroyed.
     */
    public static VoipDialogFragment newInstance(String message) {
        if (instance == null) {
            instance = new VoipDialogFragment();
        }
        return instance;
    }

    /**
     * Cleared in onDestroy only when it still refers to the fragment being destroyed, so the next
     * newInstance creates a new fragment.
     */
    private static VoipDialogFragment instance;

    /**
     * Nothing is needed here because the timer tick reads call.getDuration() directly each time.
     */
    @Override
    public void onCallDurationChanged(Call call, long oldDuration) {
        // no-op
    }

    /**
     * Passing true makes a newly created call the audio target at once, unlike the calls replayed
     * from onCreateView.
     */
    @Override
    public void onCallCreated(final Call call) {
        Logger2.debug("VoipDialogFragment", "onCallCreated : " + call.getUniqueId());
        addCall(call, true);
    }

    /**
     * Matches the call to a slot by unique id, rebinds it so the new name shows and reloads the
     * avatar for the new party; a call in neither slot is ignored.
     */
    @Override
    public void onCallRemotePartyChanged(Call call) {
        Logger2.debug("VoipDialogFragment", "onCallRemotePartyChanged : " + call.getUniqueId() + " , "
                + call.getRemotePartyDisplayName());

        if (binding.callOne.getCall() != null && TextUtils.equals(call.getUniqueId(),
                binding.callOne.getCall().getUniqueId())) {
            binding.callOne.setCall(call);
            binding.callOne.invalidateAll();
            loadAvatarById(call, binding.callOne.photo);
        } else if (binding.callTwo.getCall() != null && TextUtils.equals(call.getUniqueId(),
                binding.callTwo.getCall().getUniqueId())) {
            binding.callTwo.setCall(call);
            binding.callTwo.invalidateAll();
            loadAvatarById(call, binding.callTwo.photo);
        }
    }

    /**
     * Also called from addCall to replay the current state of a call that was just placed. Every
     * branch ends with a full rebind, including states with no case, such as Terminated.
     */
    @Override
    public void onCallStateChanged(Call call, Call.CallStates state) {
        Logger2.debug("VoipDialogFragment",
                "VoipDialogFragment onCallStateChanged : " + call.getUniqueId() + "  , state : "
                        + state.name()
                        + " , " + call.isIncoming());
        switch (state) {
            case Connected:
                // Only a callOne match picks callOne's row; anything else starts callTwo's timer,
                // and startCallTimer does nothing if callTwo is empty.
                onCallProceeding();
                // update timer
                if (binding.callOne.getCall() != null && call.getUniqueId().equals(binding.callOne.getCall().getUniqueId())) {
                    startCallTimer(binding.callOne.getCall(), binding.callOne.callLayout);
                } else {
                    startCallTimer(binding.callTwo.getCall(), binding.callTwo.callLayout);
                }

                // When the other slot's call is on hold, the card, the audio target and the
                // highlight are left as they are.
                if (!isCallOnHoldPair(call)) {
                    showCallCard();
                    audioController.setCall(call);
                    highlightActiveCall();
                }
                if (callStateTracker != null) {
                    // Once a call connects, any pending transfer state is cleared.
                    callStateTracker.resetTransferState();
                }
                break;

            case Resuming:
                // Restores full opacity on the resumed call's row, undoing the dimming of an
                // inactive row.
                if (binding.callOne.getCall() != null && call.getUniqueId().equals(binding.callOne.getCall().getUniqueId())) {
                    binding.callOne.callLayout.setAlpha(1.0f);
                } else {
                    binding.callTwo.callLayout.setAlpha(1.0f);
                }
                break;

            case Ringing:
                // A ringing callOne only updates the audio target; any other ringing call is a
                // second incoming call and switches to the two-call layout with callTwo active.
                audioController.setCall(call);
                if (binding.callOne.getCall() != null && call.getUniqueId().equals(binding.callOne.getCall().getUniqueId())) {
                    break;
                }

                shrinkFirstCallView();
                switchToTwoCallLayout();

                binding.callTwo.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);
                loadAvatarById(call, binding.callTwo.photo);
                callStateTracker.setActiveCall(binding.callTwo.getCall());
                highlightActiveCallView();
                break;
            case Idle:
                // Incoming calls in Idle, and calls whose partner is on hold, change nothing here.
                if (call.isIncoming() || isCallOnHoldPair(call)) {
                    break;

                }
                audioController.setCall(call);
                // Buttons are centred before the slot is checked, so this also happens when the
                // idle call is the second one.
                centerCallButtons();
                if (binding.callOne.getCall() != null && call.getUniqueId().equals(binding.callOne.getCall().getUniqueId())) {
                    loadAvatarById(call, binding.callOne.photo);
                    break;
                }

                shrinkFirstCallView();
                binding.callTwo.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);
                loadAvatarById(call, binding.callTwo.photo);
                callStateTracker.setActiveCall(binding.callTwo.getCall());
                highlightActiveCallView();
                break;
            case Connecting:
            case CallingWithEarlyMedia:
            case Calling:
                onCallProceeding();
                // A call that storage already records as answered is left to the Connected
                // handling, so its layout is not reset to the calling state.
                if (EvrizoApplication.getInstance().getStorage().isCallAnswered(call.getUniqueId()) || isCallOnHoldPair(call)) {
                    break;
                }
                audioController.setCall(call);
                centerCallButtons();
                audioController.setEnabled(true);

                if (binding.callOne.getCall() != null && call.getUniqueId().equals(binding.callOne.getCall().getUniqueId())) {
                    loadAvatarById(call, binding.callOne.photo);
                    break;
                }
                shrinkFirstCallView();
                binding.callTwo.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);
                loadAvatarById(call, binding.callTwo.photo);
                callStateTracker.setActiveCall(binding.callTwo.getCall());
                highlightActiveCallView();
                break;
            case OnHold:
                // A held call becomes the audio target only when the tracker has no active call
                // yet.
                if (!callStateTracker.hasCall()) {
                    audioController.setCall(call);
                }
                break;
        }
        binding.invalidateAll();
    }


    @Override
    public void onCallTerminated(Call call) {
        Logger2.debug("VoipDialogFragment", "onCallTerminated : " + call.getUniqueId());

        // The status text reports a finished transfer before the slots are cleared.
        if (callStateTracker.isTransferInProgress()) {
            binding.statusText.setText(EvrizoApplication.getInstance().getString(R.string.transfer_complete));
        }

        // When callOne ends and callTwo still has a call, that call moves up into callOne, so a
        // single remaining call always sits in the first slot.
        if (binding.callOne.getCall() != null && binding.callOne.getCall().getCallState() == Call.CallStates.Terminated) {
            binding.callOne.setCall((Call) null);
            binding.callOne.callChronometer.stop();
            audioController.setCall(binding.callTwo.getCall());
            if (binding.callTwo.getCall() != null) {
                audioController.setCall(binding.callTwo.getCall());
                // At this point the audio controller's call is callTwo's call, so this copies it
                // into callOne.
                binding.callOne.setCall(audioController.getCall());
                loadAvatarById(audioController.getCall(), binding.callOne.photo);

                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                // The chronometer starts from callTwo's elapsed time: a duration of 75 seconds is
                // 75000 ms, shown as 01:15 in UTC, and startCallTimer then keeps it running.
                binding.callOne.callChronometer.setText(sdf.format(binding.callTwo.getCall().getDuration() * 1000L));
                startCallTimer(binding.callOne.getCall(), binding.callOne.callLayout);
                binding.callOne.getRoot().findViewById(R.id.call_one)
                        .setVisibility(View.VISIBLE);
                binding.callTwo.setCall((Call) null);
                binding.callTwo.callChronometer.stop();
                binding.callTwo.getRoot().findViewById(R.id.call_two).setVisibility(View.GONE);
            }
        }
        // After a move from callTwo into callOne, callTwo is already empty, so this only runs when
        // callTwo's own call ended.
        if (binding.callTwo.getCall() != null && binding.callTwo.getCall().getCallState() == Call.CallStates.Terminated) {
            binding.callTwo.setCall((Call) null);
            binding.callTwo.callChronometer.stop();
            binding.callTwo.getRoot().findViewById(R.id.call_two).setVisibility(View.GONE);
            audioController.setCall(binding.callOne.getCall());
        }

        // No call left: refresh the communication history, close the audio route menu and dismiss
        // through dismissAfter with 1000.
        if (binding.callOne.getCall() == null && binding.callTwo.getCall() == null) {
            CommunicationHistorySync.fetchAll(getActivity());
            callHelper.dismissMenu();
            dismissAfter(1000);
        } else {
            // One call remains: a connected call gets the call card and single-row styling, and an
            // outgoing call gets centred buttons.
            Call activeCall = CallManager.getInstance().getConnectedCall();
            if (activeCall == null) {
                activeCall = CallManager.getInstance().getOutgoingCall();
            }
            if (activeCall != null) {
                audioController.setCall(activeCall);
                if (CallManager.getInstance().isConnected(activeCall)) {
                    showCallCard();
                    setCallViewInactive(binding.callOne.callLayout);
                } else if (CallManager.getInstance().isOutgoing(activeCall)) {
                    centerCallButtons();
                }
            }
        }

        binding.invalidateAll();
        // Applies the pending binding changes now rather than on the next frame.
        binding.executePendingBindings();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.info("VoipDialogFragment", "new engine");
        // Registered once per fragment instance and matched by the unregistrations in onDestroy.
        EvrizoApplication.getInstance().getStorage().getEngine().getCallService()
                .registerCallStateListener(this);
        EvrizoApplication.getInstance().getStorage().getEngine().getCallService()
                .registerCallServiceListener(this);
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voip_incall, container, false);
        binding = VoipInCallBinding.bind(view);
        // If setting the font throws NullPointerException, the chronometers keep their default
        // typeface and view creation goes on.
        try {
            binding.callOne.callChronometer.setTypeface(ResourcesCompat.getFont(EvrizoApplication.getInstance(),
                    R.font.museo_sans));
            binding.callTwo.callChronometer.setTypeface(ResourcesCompat.getFont(EvrizoApplication.getInstance(),
                    R.font.museo_sans));
        } catch (NullPointerException e) {
            // empty catch
        }

        // Fresh controller and tracker for each created view; the old ones are no longer bound.
        audioController = new CallController();
        callStateTracker = new CallTransferViewModel();

        callHelper = new AudioRouteMenu(getActivity());

        // Calls that existed before the screen opened are placed without the immediate audio
        // update, though the state replay inside addCall can still set the audio target.
        List<Call> calls = CallManager.getInstance().getCalls();
        for (Call c : calls) {
            Logger2.debug("VoipDialogFragment", "Adding calls in loop");
            addCall(c, false);
        }

        binding.setCallController(audioController);
        binding.setCallTransferViewModel(callStateTracker);
        binding.setAudioRouteMenu(callHelper);

        // The speaker button is set as the anchor view of the audio controls.
        binding.audioControls.setAnchorView(binding.audioControls.speakerButton);

        // Reacts to the controller's property change ids.
        audioController.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                switch (propertyId) {
                    // Tells a host activity that implements VoipActivityCallback, passing the
                    // static resultCode, then dismisses; other hosts only see the dismiss.
                    case 2:
                        if (getActivity() != null
                                && getActivity() instanceof VoipActivityCallback) {
                            ((VoipActivityCallback) getActivity()).onVoipAction(resultCode);
                        }
                        dismiss();
                        break;
                    case 22:
                        Logger2.debug("AudioRouteController", "BR.mute : ");
                        binding.invalidateAll();
                        break;
                    case 13:
                        // Opens or closes the dialpad to match the search flag, then rebinds so
                        // the visibility change runs inside that transition.
                        animateDialpad(audioController.getSearchActive());
                        binding.invalidateAll();
                        break;
                    case 18:
                        // Adds the new DTMF digit to the dialpad text; for example, "12" followed
                        // by digit 3 shows "123".
                        String text =
                                binding.dialpad.statusText.getText() + String.valueOf(audioController.getDtmfDigit());
                        binding.dialpad.statusText.setText(text);
                        break;
                    case 19:
                        dismiss();
                        break;
                }
            }

        });

        callStateTracker.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {

            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // When a transfer starts, the dialpad is closed and the search flag cleared so the
                // transfer UI is not covered.
                if (propertyId == 5) {
                    if (callStateTracker.isTransferInProgress()) {
                        audioController.setSearchActive(false);
                        animateDialpad(false);
                        binding.invalidateAll();
                    }
                }
            }
        });

        // Tapping callOne's info, callOne's photo or callTwo's row selects that call. This only
        // happens when the tracker has an active call and the two calls are not both connected.
        binding.callOne.callInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug("VoipDialogFragment", " CallOne clicked");
                if (callStateTracker.hasCall() && !callStateTracker.hasConnectedCallPair()) {
                    callStateTracker.setActiveCall(binding.callOne.getCall());
                    highlightActiveCallView();
                }
            }
        });

        binding.callOne.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug("VoipDialogFragment", " CallOne clicked");
                if (callStateTracker.hasCall() && !callStateTracker.hasConnectedCallPair()) {
                    callStateTracker.setActiveCall(binding.callOne.getCall());
                    highlightActiveCallView();
                }
            }
        });

        binding.callTwo.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug("VoipDialogFragment", " CallTwo clicked");
                if (callStateTracker.hasCall() && !callStateTracker.hasConnectedCallPair()) {
                    callStateTracker.setActiveCall(binding.callTwo.getCall());
                    highlightActiveCallView();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Matches the registrations in onCreate so the engine stops calling into a destroyed
        // fragment.
        EvrizoApplication.getInstance().getStorage().getEngine().getCallService()
                .unRegisterCallStateListener(this);
        EvrizoApplication.getInstance().getStorage().getEngine().getCallService()
                .unregisterCallServiceListener(this);
        // Checking identity keeps an older fragment's destruction from clearing a newer shared
        // instance.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The cast requires the host to be a MainFragmentActivity, which then shows the active
        // call's name once the dialog is gone.
        super.onDismiss(dialog);
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).showActiveCallName();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; device changes while paused are not delivered.
        EvrizoApplication.getInstance().getStorage().getEngine().getAudioController()
                .unRegisterAudioDevicesListener(audioEventsListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current devices are read first because changes during the pause were missed, and
        // then the listener is registered for later changes.
        binding.invalidateAll();
        AudioController audioController1 = EvrizoApplication.getInstance().getStorage().getEngine().getAudioController();
        updateAudioDeviceUi(audioController1.getAvailableAudioDevices(),
                audioController1.getSelectedAudioDevice());
        audioController1.registerAudioManagerEventsListener(audioEventsListener);
    }

    /**
     * Loads the remote party's avatar by id on the io scheduler and delivers it on the main
     * thread. An empty remote id goes straight to the name-based avatar, and a null call or view
     * does nothing.
     */
    private void loadAvatarById(final Call call, final ImageView avatar) {
        if (call == null || avatar == null) {
            return;
        }
        if (TextUtils.isEmpty(call.getRemotePartyId())) {
            loadAvatarFromName(call, avatar);
            return;
        }
        AvatarLoader2.load(EvrizoApplication.getInstance(),
                call.getRemotePartyId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers
                        .mainThread())
                .subscribe(new io.reactivex.Observer<Bitmap>() {

                    @Override
                    public void onNext(final Bitmap bitmap) {

                        // Only when this call is the audio controller's current call is a circular
                        // copy cached for the call notification and the notification refreshed;
                        // the image view is updated in every case.
                        String activeCallId = "";
                        if (audioController.getCall() != null) {
                            activeCallId = audioController.getCall().getUniqueId();
                        }

                        String targetCallId = call.getUniqueId();
                        if (!TextUtils.isEmpty(activeCallId) && !TextUtils.isEmpty(targetCallId) && activeCallId.equals(targetCallId)) {
                            // this is the call we want to bind against
                            NotificationHelper2.getInstance(EvrizoApplication.getInstance())
                                    .cacheAvatar(call.getUniqueId(), ViewUtils.cropToCircle(bitmap));
                            EvrizoApplication.getInstance().getStorage().updateCallNotification(call);
                        }

                        avatar.setImageBitmap(bitmap);
                        avatar.invalidate();
                        avatar.postInvalidate();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // On failure the default avatar is shown and any cached notification
                        // avatar removed, then the name-based loader is tried and may replace the
                        // placeholder.
                        if (avatar.getContext() != null) {
                            avatar.setImageDrawable(ContextCompat.getDrawable(avatar.getContext(),
                                    R.drawable.ic_voip_avatar_large_b));
                            NotificationHelper2.getInstance(EvrizoApplication.getInstance())
                                    .removeAvatar(call.getUniqueId());
                            avatar.invalidate();
                            avatar.postInvalidate();
                        }
                        loadAvatarFromName(call, avatar);
                    }

                    @Override
                    public void onSubscribe(final io.reactivex.disposables.Disposable d) {

                    }


                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * True only when two calls exist and the given call's partner in the other slot is on hold.
     * For example, with A in callOne and B on hold in callTwo, A returns true. A single call, or a
     * call in neither slot, returns false. Both slots must hold a call whenever the manager
     * reports several calls.
     */
    private boolean isCallOnHoldPair(final Call call) {
        CallManager manager = CallManager.getInstance();
        if (manager.hasMultipleCalls()) {
            Call call1 = binding.callOne.getCall();
            Call call2 = binding.callTwo.getCall();
            if (call1.getUniqueId().equals(call.getUniqueId())) {
                if (manager.isOnHold(call2)) {
                    return true;
                } else {
                    return false;
                }
            } else if (call2.getUniqueId().equals(call.getUniqueId())) {
                if (manager.isOnHold(call1)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Puts the call into the first free slot and then replays its state. A call with callOne's id
     * changes no layout, and a third distinct call replaces whatever callTwo held.
     * updateAudioController only controls the immediate audio update for a first call.
     */
    private void addCall(Call call, boolean updateAudioController) {
        if (binding.callOne.getCall() == null) {
            Logger2.debug("VoipDialogFragment", "added 1st call -> start: " + call.getUniqueId());
            if (updateAudioController) {
                audioController.setCall(call); // update audio immediately
            }
            binding.callOne.setCall(call);
            loadAvatarById(call, binding.callOne.photo);
            binding.callOne.getRoot().findViewById(R.id.call_one).setVisibility(View.VISIBLE);

            if (CallManager.getInstance().isConnected(call)) {
                showCallCard();
            }
            binding.invalidateAll();
            Logger2.debug("VoipDialogFragment", "added 1st call -> end: " + call.getUniqueId());
        } else {
            Logger2.debug("VoipDialogFragment", "added first call else : " + call.getUniqueId());
            if (!binding.callOne.getCall().getUniqueId()
                    .equals(call.getUniqueId())) {
                Logger2.debug("VoipDialogFragment",
                        "added 2nd call -> start: " + call.getUniqueId());
                shrinkFirstCallView();
                binding.callTwo.setCall(call);
                loadAvatarById(call, binding.callTwo.photo);
                binding.callTwo.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);
                highlightActiveCall();
                binding.invalidateAll();
                Logger2.debug("VoipDialogFragment", "added 2nd call -> end: " + call.getUniqueId());
            }
        }
        // A call that storage marks as answered is replayed as Connected whatever its engine
        // state, so it shows the connected layout.
        if (EvrizoApplication.getInstance().getStorage().isCallAnswered(call.getUniqueId())) {
            onCallStateChanged(call, Call.CallStates.Connected);
        } else {
            onCallStateChanged(call, call.getCallState());
        }
    }


    /**
     * Builds an avatar from the display name, loaded on io and delivered on the main thread; with
     * an empty name nothing is loaded and the view keeps its current image.
     */
    private void loadAvatarFromName(final Call call, final ImageView avatar) {
        if (!TextUtils.isEmpty(call.getRemotePartyDisplayName())) {
            NameAvatarLoader loader = new NameAvatarLoader();
            loader.load(getActivity(), call.getRemotePartyDisplayName())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<Bitmap>() {

                        @Override
                        public void onNext(Bitmap bitmap) {

                            // Same rule as the id-based loader: the notification cache is updated
                            // only for the audio controller's current call.
                            String activeCallId = "";
                            if (audioController.getCall() != null) {
                                activeCallId = audioController.getCall().getUniqueId();
                            }

                            String targetCallId = call.getUniqueId();
                            if (!TextUtils.isEmpty(activeCallId) && !TextUtils.isEmpty(targetCallId) && activeCallId.equals(targetCallId)) {
                                // this is the call we want to bind against
                                NotificationHelper2.getInstance(EvrizoApplication.getInstance())
                                        .cacheAvatar(call.getUniqueId(), ViewUtils.cropToCircle(bitmap));
                                EvrizoApplication.getInstance().getStorage().updateCallNotification(call);
                            }

                            avatar.setImageBitmap(bitmap);
                            avatar.invalidate();
                            avatar.postInvalidate();
                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            // no-op
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure only the cached notification avatar is removed; the image
                            // view keeps what it had.
                            NotificationHelper2.getInstance(EvrizoApplication.getInstance())
                                    .removeAvatar(call.getUniqueId());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Registered in onResume and removed in onPause, so audio route changes reach the UI only
     * while the fragment is resumed.
     */
    private AudioManagerEvents audioEventsListener = new AudioManagerEvents() {
        @Override
        public void onAudioDeviceChanged(
                AppRTCAudioManager.AudioDevice selectedAudioDevice,
                Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
            updateAudioDeviceUi(availableAudioDevices, selectedAudioDevice);
        }
    };

    /**
     * Active rows get full opacity, the active background and the active text colour. Inactive
     * rows get inactiveAlpha, no background and the inactive colour. The row must contain the
     * name, state and chronometer views.
     */
    private void setCallViewActive(boolean active, ViewGroup view) {
        int textColor;
        int backgroundRes = 0;
        if (active) {
            view.setAlpha(1.f);
            backgroundRes = R.drawable.active_voip_background;
            textColor = ContextCompat.getColor(EvrizoApplication.getInstance(),
                    R.color.voip_multicall_active_text_color);
        } else {
            view.setAlpha(inactiveAlpha);
            textColor = ContextCompat.getColor(EvrizoApplication.getInstance(),
                    R.color.voip_multicall_inactive_text_color);
        }

        view.setBackgroundResource(backgroundRes);
        TextView name = view.findViewById(R.id.voip_remote_name);
        name.setTextColor(textColor);

        TextView state = view.findViewById(R.id.voip_call_state);
        state.setTextColor(textColor);

        TextView timer = view.findViewById(R.id.call_chronometer);
        timer.setTextColor(textColor);
    }

    /**
     * Single-call styling: full opacity and no background, with the inactive text colour; unlike
     * setCallViewActive(false), it does not dim the row.
     */
    private void setCallViewInactive(ViewGroup view) {
        int textColor = ContextCompat.getColor(EvrizoApplication.getInstance(),
                R.color.voip_multicall_inactive_text_color);

        view.setAlpha(1.f);
        view.setBackgroundResource(0);
        TextView name = view.findViewById(R.id.voip_remote_name);
        name.setTextColor(textColor);

        TextView state = view.findViewById(R.id.voip_call_state);
        state.setTextColor(textColor);

        TextView timer = view.findViewById(R.id.call_chronometer);
        timer.setTextColor(textColor);
    }

    /**
     * Label and icon come from AudioRouteMenu.
     */
    private void updateAudioDeviceUi(Set<AppRTCAudioManager.AudioDevice> available,
            AppRTCAudioManager.AudioDevice selected) {
        Logger2.debug("VoipDialogFragment",
                "Updating Audio Device in the UI : " + available + " -> Selected : " + selected);
        binding.audioControls.speakerText.setText(callHelper.getDeviceLabel(getActivity(), available, selected));
        binding.audioControls.speakerButton.setBackground(callHelper.getIconDrawable(
                getActivity(), available, selected));

        // The speaker button shows as selected only when the speakerphone is selected and no
        // Bluetooth device is available. For example, with {SPEAKER_PHONE, BLUETOOTH} available
        // and the speaker selected, it stays unselected.
        if (selected == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
                && !available.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            Logger2.debug("bugcollape", "***SPEAKER****");
            binding.audioControls.speakerButton.setSelected(true);
        } else {
            binding.audioControls.speakerButton.setSelected(false);
        }

        binding.invalidateAll();
    }

    /**
     * Each tick formats call.getDuration() in seconds, not the chronometer's own base, so the
     * display follows the engine's count. A null call leaves the timer untouched, and each call
     * replaces the row's previous tick listener.
     */
    private void startCallTimer(final Call call, ViewGroup v) {
        if (call != null) {
            final Chronometer timer = v.findViewById(R.id.call_chronometer);
            final TextView name = v.findViewById(R.id.voip_remote_name);
            CircleImageView avatar = v.findViewById(R.id.photo);

            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long startAt = TimeUnit.HOURS.toSeconds(1);

                    long duration = call.getDuration();
                    // The hour field appears from 3600 seconds: 3599 shows 59:59 and 3600 shows
                    // 1:00:00.
                    String format = duration >= startAt ? "H:mm:ss" : "mm:ss";

                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                    // UTC is used so the milliseconds are shown as elapsed time with no local
                    // time-zone offset.
                    sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

                    chronometer.setText(sdf.format(duration * 1000));
                }
            });
            timer.start();
        }
    }

    /**
     * Implemented by a host activity to receive resultCode when the controller's property 2
     * changes, just before the dialog dismisses.
     */
    public interface VoipActivityCallback {
        void onVoipAction(int action);
    }

    /**
     * Public and mutable, starting at 1; the value at the time of the event is what onVoipAction
     * receives.
     */
    public static int resultCode = 1;
}
