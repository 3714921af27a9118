package com.evrizo.mobile.android.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of modals_bottom_bar, the cancel / ok bar of the dialogs: the layout has the views of
 * CancelOkButtonBarBinding (root, cancel_button, ok_button), which binds it.
 */
public class ModalsBottomBarBindingImpl extends CancelOkButtonBarBinding {

    public ModalsBottomBarBindingImpl(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view);
    }
}
