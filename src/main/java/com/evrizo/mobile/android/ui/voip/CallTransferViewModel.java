/*
 * Exposes call-transfer state to a data-binding layout, reading the current calls from the
 * CallManager singleton on every query rather than caching them. Transfer is available only with
 * at least two calls that CallManager reports as stable. confirmAndTransfer transfers the first
 * listed call to the second, asking for confirmation first when both are incoming. A transfer
 * request sets transferInProgress and notifies observers, and the flag stays set until
 * resetTransferState clears it.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.BaseObservable;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.R;

import java.util.ArrayList;

/**
 * View model for call transfer.
 */
public class CallTransferViewModel extends BaseObservable {

    /**
     * Set by transfer after transferTo is issued and cleared only by resetTransferState; read by
     * the layout through isTransferInProgress.
     */
    private boolean transferInProgress = false;

    /**
     * True when there is more than one call and every call is stable.
     */
    private boolean hasTransferableCalls() {
        // Stability here comes from CallManager.isCallStable, not the private isCallStable used by
        // transfer. With zero or one call the result is false without checking states; with three
        // calls where the second is unstable, booleans is [true,false,true] and allTrue returns
        // false.
        ArrayList<Call> calls = (ArrayList<Call>) CallManager.getInstance().getCalls();
        boolean transferAllowed;
        if (calls.size() > 1) {
            boolean[] booleans = new boolean[calls.size()];
            for (int i = 0; i < calls.size(); ++i) {
                Call call = calls.get(i);
                booleans[i] = CallManager.getInstance().isCallStable(call);
            }
            transferAllowed = allTrue(booleans);
        } else {
            transferAllowed = false;
        }
        return transferAllowed;
    }

    /**
     * Returns true for an empty array, but hasTransferableCalls only calls it with two or more
     * entries.
     */
    private boolean allTrue(boolean[] bs) {
        for (boolean b : bs) {
            if (!b) return false;
        }
        return true;
    }

    void setActiveCall(Call call) {
        CallManager.getInstance().setActiveCall(call);
    }

    String getActiveCallId() {
        Call call = CallManager.getInstance().getActiveCall();
        // Null when there is no active call; resumeHeldCall treats that like an empty id through
        // TextUtils.isEmpty.
        return (call != null) ? call.getUniqueId() : null;
    }

    public boolean isIdle() {
        return !CallManager.getInstance().isBusy();
    }

    /**
     * Transfers the first call to the second one, asking for confirmation
     * when both calls are incoming.
     */
    public void confirmAndTransfer(final Context activity) {
        // Only the first two calls in list order take part and any further calls are ignored; with
        // fewer than two calls nothing happens.
        final ArrayList<Call> calls = (ArrayList<Call>) CallManager.getInstance().getCalls();

        if (calls.size() > 1) {
            final Call call1 = calls.get(0);
            final Call call2 = calls.get(1);

            // For two incoming calls the transfer waits for OK, and Cancel only dismisses the
            // dialog, leaving all state unchanged; otherwise the transfer runs at once.
            if (call1.isIncoming() && call2.isIncoming()) {
                String callerInfo = activity.getString(R.string.transfer_confirmation_message);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setMessage(callerInfo);
                alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        transfer(call1, call2);
                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.create().show();
            } else {
                transfer(call1, call2);
            }
        }
    }

    private void transfer(Call call, Call call1) {
        // If either call is Holding, Resuming or Transferring, this returns silently without
        // transferring and leaves transferInProgress unchanged.
        if (!isCallStable(call) || !isCallStable(call1))
            return;
        call.transferTo(call1);
        transferInProgress = true;
        // Notifies bound observers with the fixed property id 5 after the flag changes.
        notifyPropertyChanged(5);
    }

    /**
     * @return true if there are calls and all of them can be transferred
     */
    public boolean canTransfer() {
        // hasCall is checked first, so the call list is fetched and scanned only when CallManager
        // reports calls.
        return hasCall() && hasTransferableCalls();
    }

    public boolean isTransferInProgress() {
        return transferInProgress;
    }

    public boolean hasCall() {
        return CallManager.getInstance().hasCalls();
    }

    /**
     * Resets the transfer state.
     */
    void resetTransferState() {
        transferInProgress = false;
    }

    public void resumeHeldCall() {
        // The active id is fetched twice, once for the emptiness check and again for getCallById;
        // a null or empty id skips the resume.
        if (hasCall() && !TextUtils.isEmpty(getActiveCallId())) {
            Call call = CallManager.getInstance().getCallById(getActiveCallId());
            if (null != call) {
                call.resume();
            }
        }
    }

    public void resumeActiveCall() {
        if (hasCall()) {
            // Resumes whichever call CallManager reports as held; nothing happens without calls or
            // when no call is held.
            Call call = CallManager.getInstance().getHeldCall();
            if (null != call) {
                call.resume();
            }
        }
    }

    private boolean isCallStable(Call call) {
        // Any state other than these three counts as stable, including states not named here.
        switch (call.getCallState()) {
            case Holding:
            case Resuming:
            case Transferring:
                return false;
            default:
                return true;
        }
    }

    public boolean hasConnectedCallPair() {
        if (hasCall()) {
            ArrayList<Call> calls = (ArrayList<Call>) CallManager.getInstance().getCalls();
            // Returns true as soon as any call in a list of two or more is Connected; with a
            // single call the result is false even if that call is connected.
            if (calls.size() > 1) {
                for (Call call : calls) {
                    if (call.getCallState() == Call.CallStates.Connected) {
                        return true;
                    }
                }
    return false;
            }
        }
        return false;
    }
}
