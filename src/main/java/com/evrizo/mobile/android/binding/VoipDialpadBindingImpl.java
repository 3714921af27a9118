package com.evrizo.mobile.android.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.voip.CallController;

/**
 * Binds the in-call keypad (voip_dialpad): each key sends its DTMF digit through the presenter.
 * The keys are 1-9, *, 0, # in slots 1-12, and each listener's source id is the key's slot.
 */
public class VoipDialpadBindingImpl extends VoipKeypadBinding implements ClickListener.ViewClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dialed_digits, 13);
    }

    /**
     * The digit each key sends, by the key's slot (index 0 unused).
     */
    private static final char[] KEY_DIGITS = {0, '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#'};

    private final View rootLayout;
    private final View.OnClickListener[] keyListeners = new View.OnClickListener[13];
    private long dirtyFlags = -1L;

    public VoipDialpadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private VoipDialpadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[2]
                , (LinearLayout) bindings[3]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[6]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[11]
                , (LinearLayout) bindings[12]
                , (TextView) bindings[13]
        );
        this.rootLayout = (View) bindings[0];
        this.rootLayout.setTag(null);
        for (int i = 1; i <= 12; i++) {
            ((View) bindings[i]).setTag(null);
            keyListeners[i] = new ClickListener(this, i);
        }
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void setPresenter(@Nullable CallController presenter) {
        updateRegistration(0, presenter);
        this.presenter = presenter;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The keys read the presenter only at click time, so no change rebinds them.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.firstKeyLayout.setOnClickListener(keyListeners[1]);
            this.secondKeyLayout.setOnClickListener(keyListeners[2]);
            this.thirdKeyLayout.setOnClickListener(keyListeners[3]);
            this.fourthKeyLayout.setOnClickListener(keyListeners[4]);
            this.fifthKeyLayout.setOnClickListener(keyListeners[5]);
            this.sixthKeyLayout.setOnClickListener(keyListeners[6]);
            this.seventhKeyLayout.setOnClickListener(keyListeners[7]);
            this.eighthKeyLayout.setOnClickListener(keyListeners[8]);
            this.ninthKeyLayout.setOnClickListener(keyListeners[9]);
            this.tenthKeyLayout.setOnClickListener(keyListeners[10]);
            this.eleventhKeyLayout.setOnClickListener(keyListeners[11]);
            this.twelfthKeyLayout.setOnClickListener(keyListeners[12]);
        }
    }

    @Override
    public final void handleClick(int sourceId, View callbackArg_0) {
        CallController presenter = this.presenter;
        if (presenter != null && sourceId > 0 && sourceId < KEY_DIGITS.length) {
            presenter.sendDtmf(KEY_DIGITS[sourceId]);
        }
    }
}
