package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evrizo.mobile.android.R;

/**
 * The right handle of the main screen: opens the presence panel and shows the own presence,
 * state 0 busy (in a meeting) or 1 available.
 */
public class PresenceHandleButton extends AppCompatImageView {

    public PresenceHandleButton(Context context) {
        this(context, null);
    }

    public PresenceHandleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(1);
    }

    public void setState(int state) {
        setImageResource(state == 0 ? R.drawable.handle_presence_busy : R.drawable.handle_presence_available);
        setContentDescription(getContext().getString(state == 0 ? R.string.handle_presence_busy : R.string.handle_presence_available));
    }
}
