/*
 * Exposes in-call actions and call state to data binding, always by delegating to the current call
 * held by the CallManager singleton. setCall replaces that call and caches its display name so a
 * name is still available once the call is gone. Actions that change state notify binding
 * observers with numeric property ids so that bound views re-read their getters. Several checks
 * combine the call's state with whether the application storage still contains the call's unique
 * id.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.CallManager;

import java.util.List;

/**
 * Data-binding view model for the in-call controls. It keeps no call itself, and every operation
 * acts on CallManager's current call and does nothing when there is none.
 */
public class CallController extends androidx.databinding.BaseObservable {
    /**
     * Holds the last digit passed to sendDtmf so the bound keypad display can read it.
     */
    private char dtmfDigit;
    /**
     * Cached by setCall so getDisplayName still has a name after the current call becomes null.
     */
    private String remoteName = null;
    private boolean searchActive = false;
    public boolean enabled = true;

    public void sendDtmf(char digit) {
        if (hasCall()) {
            // The digit is stored before sending, so observers notified with id 18 read the new
            // value.
            setDtmfDigit(digit);
            CallManager.getInstance().getCurrentCall().sendDTMF(digit);

            notifyPropertyChanged(18);
        }
    }

    public void setDtmfDigit(char dtmfDigit){
        this.dtmfDigit = dtmfDigit;
    }

    /**
     * A null call clears the current call but keeps the previous call's remoteName.
     */
    public void setCall(Call call) {
        CallManager.getInstance().setCurrentCall(call);

        if (call != null) {
            if(CallManager.getInstance().isAnonymous(call)){
                remoteName = EvrizoApplication.getInstance().getString(R.string.anonymous);
            }else {
                remoteName = call.getRemotePartyDisplayName();
            }
        }
    }

    public boolean hasCall(){
        return CallManager.getInstance().getCurrentCall() !=null;
    }

    public void hold(){
        if(hasCall()) {
            CallManager.getInstance().getCurrentCall().hold();
        }
    }

    public boolean isCallActive(){
        if(hasCall()) {
            Call call2 = CallManager.getInstance().getCurrentCall();

            // A call that storage still contains counts as active in any state; otherwise only the
            // states listed below count.
            if (EvrizoApplication.getInstance().getStorage().containsCall(call2.getUniqueId())) {
                return true;
            }

            switch (call2.getCallState()) {
                case Connected:
                case OnHold:
                case Holding:
                case Resuming:
                case RemoteHold:
                case Transferring:
                case BlindTransferring:
                    return true;

                default:
                    return false;
            }
        }
        return false;
    }

    public boolean getSearchActive(){
        return searchActive;
    }

    public boolean isOnHold(){
        if(hasCall()) {
            Call call2 = CallManager.getInstance().getCurrentCall();
            return call2.getCallState() == Call.CallStates.OnHold
                    || call2.getCallState() == Call.CallStates.Holding;
        }
        return false;
    }

    public void mute(){
        if(hasCall()) {
            CallManager.getInstance().getCurrentCall().mute();
            notifyPropertyChanged(22);
        }
    }

    public boolean isMute(){
        if(hasCall()) {
            return CallManager.getInstance().getCurrentCall().isMuted();
        }
        return false;
    }

    public void resume(){
        if(hasCall()) {
            CallManager.getInstance().getCurrentCall().resume();
        }
    }

    public void unmute(){
        if(hasCall()) {
            CallManager.getInstance().getCurrentCall().unMute();
            notifyPropertyChanged(22);
        }
    }

    public char getDtmfDigit(){
        return dtmfDigit;
    }

    public void openContactSearch(Context context){
        Intent intent = new Intent(context, VoipContactSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    public void setSearchActive(boolean active){
        searchActive = active;
        notifyPropertyChanged(13);
    }

    public void refreshAudio(boolean change){
        notifyPropertyChanged(2);
    }

    /**
     * True only for a non-null call that storage still contains and whose state is Calling,
     * Connected or Connecting.
     */
    public boolean isCallInProgress(Call call2){
        return call2!=null &&
                (EvrizoApplication.getInstance().getStorage().containsCall(call2.getUniqueId())) &&
                (call2.getCallState()== Call.CallStates.Calling ||
                call2.getCallState()== Call.CallStates.Connected ||
                call2.getCallState()== Call.CallStates.Connecting);
    }

    public void endCall(){
        if(hasCall()) {
            Call call2 = CallManager.getInstance().getCurrentCall();
            // A call that is still ringing is declined; a call in any other state is hung up.
            if (call2.getCallState() == Call.CallStates.Ringing) {
                call2.decline();
            } else {
                call2.hangup();
            }
        }
    }

    public void refreshCallState(boolean active){
        notifyPropertyChanged(19);
    }

    public Call getCall(){
        return CallManager.getInstance().getCurrentCall();
    }

    /**
     * The ordinal match gives the base answer, but a stored call in Calling or Connected is
     * excluded regardless of that match.
     */
    public boolean isCallSwitchable(Call call2){
        boolean availableState = false;

        if(call2 !=null) {
            // call states are matched by their ordinal
            switch (call2.getCallState().ordinal()) {
                case 1:
                case 3:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                case 18:
                    availableState = true;
                    break;
                default:
                    availableState = false;
                    break;
            }

            if (EvrizoApplication.getInstance().getStorage().containsCall(call2.getUniqueId()) &&
                    (call2.getCallState() == Call.CallStates.Calling ||
                            call2.getCallState() == Call.CallStates.Connected)) {
                return false;
            }
        }
        return availableState;
    }

    /**
     * Checks in order: a live call's anonymity, then its display name, then the cached remoteName,
     * and finally an empty string.
     */
    public String getDisplayName(Call call2){
        if(call2 !=null){
            if(CallManager.getInstance().isAnonymous(call2)){
                return EvrizoApplication.getInstance().getString(R.string.anonymous);
            }
            return call2.getRemotePartyDisplayName();
        }else if(!TextUtils.isEmpty(remoteName)){
            return remoteName;
        }
        return "";
    }

    public void answerCall(Context context){
        if(hasCall()) {
            Call call2 = CallManager.getInstance().getCurrentCall();
            List<Call> calls = CallManager.getInstance().getCalls();
            // Before answering, every other call that CallManager does not ask to keep is ended.
            // An incoming one is declined and an outgoing one is hung up, so that the answered
            // call does not run alongside them.
            if (calls.size() > 1) {
                for (Call c : calls) {
                    if (!c.getUniqueId().equals(call2.getUniqueId())
                            && !CallManager.getInstance().shouldKeepCall(c)) {
                        if (c.isIncoming()) {
                            c.decline();
                        } else {
                            c.hangup();
                        }
                    }
                }
            }
            // The current call is answered only after the loop, so every other call has already
            // been asked to end.
            call2.answer();
        }
    }

    /**
     * Starts from the on_hold label, so a null call or any ordinal without a case below returns
     * on_hold.
     */
    public String getStateLabel(Call call2, Context context){
        String state = context.getString(R.string.on_hold);

        if(call2 !=null) {
            // call states are matched by their ordinal
            switch (call2.getCallState().ordinal()) {
                case 1:
                    state = context.getString(R.string.calling);
                    break;
                case 8:
                    state = context.getString(R.string.on_hold);
                    break;
                case 9:
                    state = context.getString(R.string.holding);
                    break;
                case 10:
                    state = context.getString(R.string.resuming);
                    break;
                case 3:
                    state = context.getString(R.string.ringing);
                    break;
                case 12:
                case 13:
                case 18:
                    state = context.getString(R.string.disconnected);
                    break;
            }
        }
        return state;
    }

    /**
     * Writes the public field directly and notifies no observers.
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
}
