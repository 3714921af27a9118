package com.evrizo.mobile.android.binding;

import android.view.View;

/**
 * Binds voip_second_call_row, the second call of the call screen. Its layout holds the views of
 * voip_call_row in the same slots, so it binds them the same way.
 */
public class VoipSecondCallRowBindingImpl extends VoipCallRowBindingImpl {

    public VoipSecondCallRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
