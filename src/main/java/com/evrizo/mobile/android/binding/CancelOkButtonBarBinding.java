/*
 * Binds a cancel/ok button bar layout that has no data expressions. The views are located once
 * through `mapBindings` and stored in the base class fields. The dirty-flag methods only track
 * whether a rebind is pending, since there is nothing to bind.
 */
package com.evrizo.mobile.android.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;

public class CancelOkButtonBarBinding extends ButtonBarBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each button's view id to its slot in the array returned by `mapBindings`; slot 0 holds
     * the root and slots 1 and 2 hold the cancel and ok views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts nonzero, so a new binding reports pending work until the first `executeBindings`
     * clears it.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.cancel_button, 1);
        sViewsWithIds.put(R.id.ok_button, 2);
    }

    public CancelOkButtonBarBinding(DataBindingComponent bindingComponent, View view) {
        // The 3 is the size of the bound-views array: one root plus the two id-mapped views.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no expressions to evaluate, a binding pass only marks the binding clean.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value counts as pending for `hasPendingBindings`; `requestRebind` then
            // schedules the next `executeBindings`.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    private CancelOkButtonBarBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 0, (LinearLayout) objArr[0], (LinearLayout) objArr[1], (LinearLayout) objArr[2]);
        // Clears the root layout's plain tag before `setRootTag` attaches this binding to the
        // view.
        this.rootLayout.setTag((Object) null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        // No observable fields are bound, so no field change ever requests a rebind.
        return false;
    }
}
