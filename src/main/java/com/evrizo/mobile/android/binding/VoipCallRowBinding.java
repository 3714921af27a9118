package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.ui.voip.CallController;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * This is the abstract view holder for one call of the call screen: voip_call_row (callOne) and
 * voip_second_call_row (callTwo) hold the same views. The call screen moves and recolours them
 * itself; the binding writes the name, the state and which of state and timer shows.
 */
public abstract class VoipCallRowBinding extends ViewDataBinding {

    public final FrameLayout callLayout;
    public final CircleImageView photo;
    public final RelativeLayout callInfo;
    public final TextView voipRemoteName;
    public final TextView voipCallState;
    public final Chronometer callChronometer;

    protected Call mCall;
    protected CallController mCallController;

    protected VoipCallRowBinding(Object bindingComponent, View root, int localFieldCount,
            Chronometer callChronometer, RelativeLayout callInfo, FrameLayout callLayout,
            CircleImageView photo, TextView voipCallState, TextView voipRemoteName) {
        super(bindingComponent, root, localFieldCount);
        this.callChronometer = callChronometer;
        this.callInfo = callInfo;
        this.callLayout = callLayout;
        this.photo = photo;
        this.voipCallState = voipCallState;
        this.voipRemoteName = voipRemoteName;
    }

    /**
     * @return the call this row shows, null while the row is empty
     */
    public Call getCall() {
        return mCall;
    }

    public abstract void setCall(Call call);

    public abstract void setCallController(CallController callController);
}
