/*
 * Abstract binding for the voip_dialer layout that keeps final references to its views, one bound
 * DialerActions variable and two static bind entry points. The constructor only stores each view
 * it is given; subclasses supply the views and implement setViewModel. The one-argument bind uses
 * DataBindingUtil's default component and forwards to the two-argument form. That form asks
 * ViewDataBinding for the binding of a view inflated from voip_dialer and casts the result to this
 * type.
 */
package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.KeyboardlessEditText;
import com.evrizo.mobile.android.ui.voip.DialerFragment.DialerActions;

public abstract class VoipDialerBinding extends ViewDataBinding {

    public final FloatingActionButton callButton;
    public final ImageView backspaceIcon;
    public final RelativeLayout keypadLayout;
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
     * KeyboardlessEditText holds the typed digits. The keypad rows below feed it instead of an
     * on-screen keyboard.
     */
    public final KeyboardlessEditText digitsInput;
    public final TextView plusLabel;
    public final ImageButton plusButton;
    public final TextView hashLabel;
    public final LinearLayout hashLayout;
    public final ImageButton deleteButton;
    public final LinearLayout deleteLayout;
    public final TextView callLabel;
    /**
     * The views the dialer's handlers and DialerFragment use, by their names there. Several are
     * the same view as a field above, passed twice by the subclass: backspaceButton is
     * deleteButton, numberInput is digitsInput, numberLayout is digitsLayout, emergencyText is
     * plusLabel (emergency_number), zero/star/hashButton are key0/keyStar/keyHashButton,
     * closeLayout is dismissButton and closeIcon is hideButton.
     */
    public final ImageButton backspaceButton;
    public final LinearLayout key0Button;
    public final LinearLayout key1Button;
    public final LinearLayout key2Button;
    public final LinearLayout key3Button;
    public final LinearLayout key4Button;
    public final LinearLayout key5Button;
    public final LinearLayout key6Button;
    public final LinearLayout key7Button;
    public final LinearLayout key8Button;
    public final LinearLayout key9Button;
    public final LinearLayout keyHashButton;
    public final LinearLayout keyStarButton;
    public final ImageView hideButton;
    public final ImageButton closeButton;
    public final LinearLayout dismissButton;
    public final TextView transferButton;
    public final LinearLayout addCallButton;
    public final TextView conferenceButton;
    public final KeyboardlessEditText numberInput;
    public final RelativeLayout numberLayout;
    public final TextView emergencyText;
    public final LinearLayout zeroButton;
    public final LinearLayout starButton;
    public final LinearLayout hashButton;
    public final LinearLayout closeLayout;
    public final ImageView closeIcon;
    /**
     * Unlike the other bindings, this field has no m prefix; subclasses store the value from
     * setViewModel here for use when binding and handling clicks.
     */
    protected DialerActions viewModel;

    /**
     * View arguments are matched to fields purely by position. Several share a type, such as
     * LinearLayout for the rows and keys, so a misordered call compiles but binds the wrong view.
     * localFieldCount is forwarded unchanged to ViewDataBinding.
     */
    protected VoipDialerBinding(Object bindingComponent, View root, int localFieldCount,
FloatingActionButton callButton, ImageView backspaceIcon, RelativeLayout keypadLayout, LinearLayout row1, LinearLayout row2, LinearLayout row3, LinearLayout row4, LinearLayout row5, LinearLayout row6, LinearLayout row7, LinearLayout row8, LinearLayout row9, LinearLayout row10, LinearLayout row11, LinearLayout row12, RelativeLayout digitsLayout, KeyboardlessEditText digitsInput, TextView plusLabel, ImageButton plusButton, TextView hashLabel, LinearLayout hashLayout, ImageButton deleteButton, LinearLayout deleteLayout, TextView callLabel,
ImageButton backspaceButton, LinearLayout key0Button, LinearLayout key1Button, LinearLayout key2Button, LinearLayout key3Button, LinearLayout key4Button, LinearLayout key5Button, LinearLayout key6Button, LinearLayout key7Button, LinearLayout key8Button, LinearLayout key9Button, LinearLayout keyHashButton, LinearLayout keyStarButton, ImageView hideButton, ImageButton closeButton, LinearLayout dismissButton, TextView transferButton, LinearLayout addCallButton, TextView conferenceButton,
KeyboardlessEditText numberInput, RelativeLayout numberLayout, TextView emergencyText, LinearLayout zeroButton, LinearLayout starButton, LinearLayout hashButton, LinearLayout closeLayout, ImageView closeIcon) {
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
        this.backspaceButton = backspaceButton;
        this.key0Button = key0Button;
        this.key1Button = key1Button;
        this.key2Button = key2Button;
        this.key3Button = key3Button;
        this.key4Button = key4Button;
        this.key5Button = key5Button;
        this.key6Button = key6Button;
        this.key7Button = key7Button;
        this.key8Button = key8Button;
        this.key9Button = key9Button;
        this.keyHashButton = keyHashButton;
        this.keyStarButton = keyStarButton;
        this.hideButton = hideButton;
        this.closeButton = closeButton;
        this.dismissButton = dismissButton;
        this.transferButton = transferButton;
        this.addCallButton = addCallButton;
        this.conferenceButton = conferenceButton;
        this.numberInput = numberInput;
        this.numberLayout = numberLayout;
        this.emergencyText = emergencyText;
        this.zeroButton = zeroButton;
        this.starButton = starButton;
        this.hashButton = hashButton;
        this.closeLayout = closeLayout;
        this.closeIcon = closeIcon;
    }

    /**
     * Implementations receive the DialerActions that the layout's click handlers call into.
     */
    public abstract void setViewModel(DialerActions viewModel);

    /**
     * Uses whatever component was registered with DataBindingUtil.setDefaultComponent, or none if
     * nothing was registered.
     */
    public static VoipDialerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static VoipDialerBinding bind(View view, Object component) {
        // The layout id tells ViewDataBinding which binding class to produce for the view, and the
        // cast relies on that class extending this one.
        return (VoipDialerBinding) ViewDataBinding.bind(component, view, R.layout.voip_dialer);
    }
}
