package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evrizo.mobile.android.R;

/**
 * The left handle of the main screen: opens the menu and shows whether VoIP is available.
 */
public class VoIPStatusHandleButton extends AppCompatImageView {

    public VoIPStatusHandleButton(Context context) {
        this(context, null);
    }

    public VoIPStatusHandleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVoipAvailable(false);
    }

    public void setVoipAvailable(boolean available) {
        setImageResource(available ? R.drawable.handle_voip_available : R.drawable.handle_voip_unavailable);
        setContentDescription(getContext().getString(available ? R.string.handle_voip_available : R.string.handle_voip_unavailable));
    }
}
