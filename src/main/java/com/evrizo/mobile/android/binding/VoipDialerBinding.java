package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.g_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.KeyboardlessEditText;
import com.evrizo.mobile.android.ui.voip.DialerFragment.DialerActions;

/**
 * This is the abstract view holder for the dialer layout. It exposes every keypad row and control
 * as a final field for direct access.
 */
public abstract class VoipDialerBinding extends ViewDataBinding {

    public final FloatingActionButton callButton;
    public final ImageView backspaceIcon;
    public final RelativeLayout keypadLayout;
    /**
     * There are twelve key rows, row1 to row12, each passed in by the subclass that does the
     * binding.
     */
    public final LinearLayout row1;
    public final LinearLayout row2;
    public final LinearLayout row3;
    public final LinearLayout row4;
    public final LinearLayout row5;
    public final LinearLayout row6;
    public final LinearLayout row7;
    public final LinearLayout row8;
    public final LinearLayout row9;
    public final LinearLayout row10;
    public final LinearLayout row11;
    public final LinearLayout row12;
    public final RelativeLayout digitsLayout;
    /**
     * This input does not bring up the system keyboard; digits come from the on-screen rows
     * instead.
     */
    public final KeyboardlessEditText digitsInput;
    public final TextView plusLabel;
    public final ImageButton plusButton;
    public final TextView hashLabel;
    public final LinearLayout hashLayout;
    public final ImageButton deleteButton;
    public final LinearLayout deleteLayout;
    public final TextView callLabel;
    protected DialerActions mViewModel;

    protected VoipDialerBinding(Object bindingComponent, View root, int localFieldCount,
FloatingActionButton callButton, ImageView backspaceIcon, RelativeLayout keypadLayout, LinearLayout row1, LinearLayout row2, LinearLayout row3, LinearLayout row4, LinearLayout row5, LinearLayout row6, LinearLayout row7, LinearLayout row8, LinearLayout row9, LinearLayout row10, LinearLayout row11, LinearLayout row12, RelativeLayout digitsLayout, KeyboardlessEditText digitsInput, TextView plusLabel, ImageButton plusButton, TextView hashLabel, LinearLayout hashLayout, ImageButton deleteButton, LinearLayout deleteLayout, TextView callLabel) {
        // localFieldCount has to match the observable fields that the generated subclass tracks.
        super(bindingComponent, root, localFieldCount);
        this.callButton = callButton;
        this.backspaceIcon = backspaceIcon;
        this.keypadLayout = keypadLayout;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
        this.row6 = row6;
        this.row7 = row7;
        this.row8 = row8;
        this.row9 = row9;
        this.row10 = row10;
        this.row11 = row11;
        this.row12 = row12;
        this.digitsLayout = digitsLayout;
        this.digitsInput = digitsInput;
        this.plusLabel = plusLabel;
        this.plusButton = plusButton;
        this.hashLabel = hashLabel;
        this.hashLayout = hashLayout;
        this.deleteButton = deleteButton;
        this.deleteLayout = deleteLayout;
        this.callLabel = callLabel;
    }

    public abstract void setViewModel(DialerActions viewModel);

    public static VoipDialerBinding bind(View view) {
        // This uses the default binding component.
        return bind(view, g_2.a());
    }

    @Deprecated
    public static VoipDialerBinding bind(View view, Object component) {
        // Fails with a ClassCastException if the view was not inflated from voip_dialer.
        return (VoipDialerBinding) ViewDataBinding.a(component, view, R.layout.voip_dialer);
    }
}
