/*
 * Declares the base binding type for a button bar layout: three `LinearLayout` views (root,
 * cancel, ok) that concrete bindings hand to this constructor once the layout's views are mapped.
 */
package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ButtonBarBinding extends ViewDataBinding {
    public final LinearLayout cancelLayout;
    public final LinearLayout okLayout;
    public final LinearLayout rootLayout;

    /**
     * The layout arguments arrive in root, cancel, ok order, and subclasses must pass them that
     * way.
     */
    protected ButtonBarBinding(Object bindingComponent, View view, int i, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3) {
        super(bindingComponent, view, i);
        this.rootLayout = linearLayout;
        this.cancelLayout = linearLayout2;
        this.okLayout = linearLayout3;
    }
}
