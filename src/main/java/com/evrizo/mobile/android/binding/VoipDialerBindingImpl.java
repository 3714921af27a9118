/*
 * Binds the VoIP dialer layout to a DialerFragment.DialerActions variable. The constructor takes
 * the layout's views from the array that mapBindings fills and wires twenty ClickListener objects.
 * handleClick turns each listener's id into an appendDigit, deleteDigit, placeCall, closeDialer or
 * startTransfer call. A dirty-flag word, guarded by this object's lock, records pending work:
 * setViewModel sets bit 1, invalidateAll sets bit 2, and executeBindings snapshots and clears it.
 * Bit 2 installs listeners and picks light or dark drawables and separator colours by whether a
 * background colour is dark; either bit refreshes the add-call button's visibility from
 * isVoipAvailable.
 */
package com.evrizo.mobile.android.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.ViewUtils;
import com.evrizo.mobile.android.ui.voip.DialerFragment;

/**
 * Implementing ViewClickHandler lets every listener built in the constructor report its id back to
 * handleClick on this same binding.
 */
public class VoipDialerBindingImpl extends VoipDialerBinding implements com.evrizo.mobile.android.generated.callback.ClickListener.ViewClickHandler {

    /**
     * Null because the layout includes no other bound layouts, so mapBindings fills no include
     * slots.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids that have no binding expression to fixed slots 32 to 35 of the bindings array;
     * slots 0 to 31 hold the other views, which is why mapBindings is asked for 36 entries.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.bottom_bar, 32);
        sViewsWithIds.put(R.id.dial_string_layout, 33);
        sViewsWithIds.put(R.id.dialed_number, 34);
        sViewsWithIds.put(R.id.emergency_number, 35);
    }

    /**
     * Root view taken from slot 0; its tag is cleared in the constructor like the other bound
     * views.
     */
    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * The eleven separators come from the even slots 10 to 30; executeBindings gives each a
     * background colour chosen from whether voip_background is dark.
     */
    @Nullable
    private final View firstSeparator;

    @Nullable
    private final View secondSeparator;

    @Nullable
    private final View thirdSeparator;

    @Nullable
    private final View fourthSeparator;

    @Nullable
    private final View fifthSeparator;

    @Nullable
    private final View sixthSeparator;

    @Nullable
    private final View seventhSeparator;

    @Nullable
    private final View eighthSeparator;

    @Nullable
    private final View ninthSeparator;

    @Nullable
    private final View tenthSeparator;

    @Nullable
    private final View eleventhSeparator;

    /**
     * Created once in the constructor, each with the id handleClick switches on; field order does
     * not follow id order, e.g. key4Listener carries 12 and key0Listener carries 19.
     */
    @Nullable
    private final android.view.View.OnClickListener key4Listener;

    @Nullable
    private final android.view.View.OnClickListener key8Listener;

    @Nullable
    private final android.view.View.OnClickListener action3Listener;

    @Nullable
    private final android.view.View.OnClickListener key7Listener;

    @Nullable
    private final android.view.View.OnClickListener action1Listener;

    @Nullable
    private final android.view.View.OnClickListener action5Listener;

    @Nullable
    private final android.view.View.OnClickListener key9Listener;

    @Nullable
    private final android.view.View.OnClickListener action4Listener;

    @Nullable
    private final android.view.View.OnClickListener key2Listener;

    @Nullable
    private final android.view.View.OnClickListener key5Listener;

    @Nullable
    private final android.view.View.OnClickListener key3Listener;

    @Nullable
    private final android.view.View.OnClickListener key6Listener;

    @Nullable
    private final android.view.View.OnClickListener keyHashListener;

    @Nullable
    private final android.view.View.OnClickListener action8Listener;

    @Nullable
    private final android.view.View.OnClickListener key1Listener;

    @Nullable
    private final android.view.View.OnClickListener keyStarListener;

    @Nullable
    private final android.view.View.OnClickListener action6Listener;

    @Nullable
    private final android.view.View.OnClickListener action2Listener;

    @Nullable
    private final android.view.View.OnClickListener action7Listener;

    @Nullable
    private final android.view.View.OnClickListener key0Listener;

    /**
     * Pending-change bits, touched only inside synchronized blocks on this: bit 1 means the view
     * model changed, bit 2 means a full rebind. Starting at -1 sets every bit, so
     * hasPendingBindings is already true before the constructor's invalidateAll narrows the value
     * to 2.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated root and fills a 36-slot array, which the private constructor
     * then casts into typed views.
     */
    public VoipDialerBindingImpl(@NonNull final androidx.databinding.DataBindingComponent bindingComponent,
                              @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }

    /**
     * Stores the new actions before marking bit 1, so the scheduled pass reads the new value. With
     * only bit 1 pending, executeBindings skips the theme block and refreshes just the add-call
     * button's visibility.
     */
    @Override
    public void setViewModel(@Nullable DialerFragment.DialerActions viewModel) {
        this.viewModel = viewModel;
        // The lock keeps this OR from racing with executeBindings, which reads and zeroes the same
        // field in one locked step.
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        // notify observers that the bound variable changed
        notifyPropertyChanged(12);
        // Schedules a later executeBindings pass instead of running it now; because bits
        // accumulate with OR, several setter calls before that pass are all handled by it.
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts, whether from a setter, invalidateAll or the initial -1; there
            // are no included child bindings to ask.
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending bit 1 is dropped; nothing is lost because the
            // mask 3 used for visibility also matches bit 2 and the view model is re-read.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * Slots are handed positionally to VoipDialerBinding's constructor, whose parameter order must
     * match this list exactly. Some slots appear under several parameters, e.g. slot 6 twice and
     * slots 29 and 8 three times each, so several superclass fields refer to one view.
     */
    private VoipDialerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[1]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.RelativeLayout) bindings[32]
                , (android.widget.LinearLayout) bindings[29]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[15]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[19]
                , (android.widget.LinearLayout) bindings[21]
                , (android.widget.LinearLayout) bindings[23]
                , (android.widget.LinearLayout) bindings[25]
                , (android.widget.LinearLayout) bindings[31]
                , (android.widget.LinearLayout) bindings[27]
                , (android.widget.RelativeLayout) bindings[33]
                , (com.evrizo.mobile.android.ui.KeyboardlessEditText) bindings[34]
                , (android.widget.TextView) bindings[35]
                , (android.widget.ImageButton) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.ImageButton) bindings[6]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.TextView) bindings[7]
                , (android.widget.ImageButton) bindings[6]
                , (android.widget.LinearLayout) bindings[29]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[15]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[19]
                , (android.widget.LinearLayout) bindings[21]
                , (android.widget.LinearLayout) bindings[23]
                , (android.widget.LinearLayout) bindings[25]
                , (android.widget.LinearLayout) bindings[31]
                , (android.widget.LinearLayout) bindings[27]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageButton) bindings[3]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.TextView) bindings[7]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.TextView) bindings[4]
                , (com.evrizo.mobile.android.ui.KeyboardlessEditText) bindings[34]
                , (android.widget.RelativeLayout) bindings[33]
                , (android.widget.TextView) bindings[35]
                , (android.widget.LinearLayout) bindings[29]
                , (android.widget.LinearLayout) bindings[27]
                , (android.widget.LinearLayout) bindings[31]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.ImageView) bindings[8]
        );
        // Clears the tag mapBindings used to locate each bound view, now that the view is held in
        // a field.
        this.callButton.setTag(null);
        this.backspaceButton.setTag(null);
        this.key0Button.setTag(null);
        this.key1Button.setTag(null);
        this.key2Button.setTag(null);
        this.key3Button.setTag(null);
        this.key4Button.setTag(null);
        this.key5Button.setTag(null);
        this.key6Button.setTag(null);
        this.key7Button.setTag(null);
        this.key8Button.setTag(null);
        this.key9Button.setTag(null);
        this.keyHashButton.setTag(null);
        this.keyStarButton.setTag(null);
        this.hideButton.setTag(null);
        this.closeButton.setTag(null);
        this.dismissButton.setTag(null);
        // The root and the separators are not superclass fields, so they are cast from slots 0 and
        // 10 to 30 and stored here.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstSeparator = (android.view.View) bindings[10];
        this.firstSeparator.setTag(null);
        this.secondSeparator = (android.view.View) bindings[12];
        this.secondSeparator.setTag(null);
        this.thirdSeparator = (android.view.View) bindings[14];
        this.thirdSeparator.setTag(null);
        this.fourthSeparator = (android.view.View) bindings[16];
        this.fourthSeparator.setTag(null);
        this.fifthSeparator = (android.view.View) bindings[18];
        this.fifthSeparator.setTag(null);
        this.sixthSeparator = (android.view.View) bindings[20];
        this.sixthSeparator.setTag(null);
        this.seventhSeparator = (android.view.View) bindings[22];
        this.seventhSeparator.setTag(null);
        this.eighthSeparator = (android.view.View) bindings[24];
        this.eighthSeparator.setTag(null);
        this.ninthSeparator = (android.view.View) bindings[26];
        this.ninthSeparator.setTag(null);
        this.tenthSeparator = (android.view.View) bindings[28];
        this.tenthSeparator.setTag(null);
        this.eleventhSeparator = (android.view.View) bindings[30];
        this.eleventhSeparator.setTag(null);
        this.transferButton.setTag(null);
        this.addCallButton.setTag(null);
        this.conferenceButton.setTag(null);
        // Links the root view back to this binding object.
        setRootTag(root);
        // Listener ids: 1 places a call, 2 to 4 close the dialer, 5 to 7 start a transfer, 8
        // deletes a digit, and 9 to 20 append keypad characters. handleClick resolves each id.
        this.key4Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 12);
        this.key8Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 16);
        this.action3Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 3);
        this.key7Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 15);
        this.action1Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 1);
        this.action5Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 5);
        this.key9Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 17);
        this.action4Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 4);
        this.key2Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 10);
        this.key5Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 13);
        this.key3Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 11);
        this.key6Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 14);
        this.keyHashListener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 20);
        this.action8Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 8);
        this.key1Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 9);
        this.keyStarListener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 18);
        this.action6Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 6);
        this.action2Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 2);
        this.action7Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 7);
        this.key0Listener = new com.evrizo.mobile.android.generated.callback.ClickListener(this, 19);
        // Requests the first full pass; without bit 2 no listener or themed drawable would ever be
        // applied.
        invalidateAll();
    }

    /**
     * Colour whose darkness picks the hide and transfer button drawables; the separators and
     * backspace test voip_background instead.
     */
    private static final int SYSTEM_RES_ID = R.color.background_color;

    /**
     * Applies the snapshot of pending bits. Bit 2 covers listeners and theme-dependent drawables
     * and colours; the mask 3 (bit 1 or bit 2) covers the add-call button's visibility. For
     * example, flags equal to 1 after setViewModel skip the theme and listener blocks entirely.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and reset happen together under the lock, so a setter that runs while views are
        // being updated marks the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Read once, so the availability check below works on one reference even if setViewModel
        // replaces the field meanwhile.
        final DialerFragment.DialerActions viewModel = this.viewModel;
        // For each themed view, one bit of a pair is ORed into the local copy only, never back
        // into mDirtyFlags. A dark voip_background adds 32768 for the first separator and a light
        // one adds 16384.
        if ((dirtyFlags & 2L) != 0) {
            // record which colour variant each themed view resolves to
            int VOIP_BACKGROUND_RES_ID = R.color.voip_background;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(firstSeparator, VOIP_BACKGROUND_RES_ID))
                    ? 32768L
                    : 16384L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(ninthSeparator, VOIP_BACKGROUND_RES_ID))
                    ? 131072L
                    : 65536L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(sixthSeparator, VOIP_BACKGROUND_RES_ID))
                    ? 512L
                    : 256L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(seventhSeparator, VOIP_BACKGROUND_RES_ID))
                    ? 2097152L
                    : 1048576L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(eighthSeparator, VOIP_BACKGROUND_RES_ID))
                    ? 32L
                    : 16L;
            // The two buttons in this block, transfer and hide, test SYSTEM_RES_ID; every other
            // entry tests voip_background.
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(transferButton, SYSTEM_RES_ID))
                    ? 33554432L
                    : 16777216L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(fifthSeparator, VOIP_BACKGROUND_RES_ID))
                    ? 134217728L
                    : 67108864L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(eleventhSeparator, VOIP_BACKGROUND_RES_ID))
                    ? 8192L
                    : 4096L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(tenthSeparator, VOIP_BACKGROUND_RES_ID))
                    ? 8L
                    : 4L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(secondSeparator, VOIP_BACKGROUND_RES_ID))
                    ? 2147483648L
                    : 1073741824L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(thirdSeparator, VOIP_BACKGROUND_RES_ID))
                    ? 536870912L
                    : 268435456L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(hideButton, SYSTEM_RES_ID))
                    ? 2048L
                    : 1024L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(fourthSeparator, R.color.voip_background))
                    ? 128L
                    : 64L;
            dirtyFlags |= ViewUtils.isDarkColor(getColorFromResource(backspaceButton, VOIP_BACKGROUND_RES_ID))
                    ? 8388608L
                    : 4194304L;
        }

        // Stays false when no view model is set, which leaves the add-call button GONE.
        boolean voipAvailable = false;
        if ((dirtyFlags & 3L) != 0) {
            if (viewModel != null) {
                // read viewModel.isVoipAvailable(getRoot().getContext())
                voipAvailable = viewModel.isVoipAvailable(getRoot().getContext());
            }
            if ((dirtyFlags & 3L) != 0) {
                // Records availability in the local copy as 524288 when available and 262144 when
                // not.
                dirtyFlags |= voipAvailable ? 524288L : 262144L;
            }
        }

        // Because this work sits here and not in the constructor, a later invalidateAll re-reads
        // the colour resources and re-applies every listener and background.
        if ((dirtyFlags & 2L) != 0) {
            this.callButton.setOnClickListener(this.action1Listener);
            this.backspaceButton.setOnClickListener(this.action8Listener);
            // Uses the _w drawable when voip_background is dark and the _b drawable otherwise; the
            // hide and transfer buttons follow the same rule against SYSTEM_RES_ID.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.backspaceButton, ViewUtils.isDarkColor(getColorFromResource(backspaceButton, R.color.voip_background))
                    ? getDrawableFromResource(backspaceButton, R.drawable.voip_dialer_keypad_back_w)
                    : getDrawableFromResource(backspaceButton, R.drawable.voip_dialer_keypad_back_b));
            this.key0Button.setOnClickListener(this.key0Listener);
            this.key1Button.setOnClickListener(this.key1Listener);
            this.key2Button.setOnClickListener(this.key2Listener);
            this.key3Button.setOnClickListener(this.key3Listener);
            this.key4Button.setOnClickListener(this.key4Listener);
            this.key5Button.setOnClickListener(this.key5Listener);
            this.key6Button.setOnClickListener(this.key6Listener);
            this.key7Button.setOnClickListener(this.key7Listener);
            this.key8Button.setOnClickListener(this.key8Listener);
            this.key9Button.setOnClickListener(this.key9Listener);
            this.keyHashButton.setOnClickListener(this.keyHashListener);
            this.keyStarButton.setOnClickListener(this.keyStarListener);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.hideButton, ViewUtils.isDarkColor(getColorFromResource(hideButton, SYSTEM_RES_ID))
                    ? getDrawableFromResource(hideButton, R.drawable.voip_dialler_hide_w)
                    : getDrawableFromResource(hideButton, R.drawable.voip_dialler_hide_b));
            this.hideButton.setOnClickListener(this.action3Listener);
            this.closeButton.setOnClickListener(this.action4Listener);
            this.dismissButton.setOnClickListener(this.action2Listener);
            // Each separator's chosen colour int is wrapped as a drawable for setBackground:
            // line_separator_w on a dark voip_background, line_separator_b on a light one.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(firstSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(firstSeparator, R.color.voip_background))
                    ? getColorFromResource(firstSeparator, R.color.line_separator_w)
                    : getColorFromResource(firstSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(secondSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(secondSeparator, R.color.voip_background))
                    ? getColorFromResource(secondSeparator, R.color.line_separator_w)
                    : getColorFromResource(secondSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(thirdSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(thirdSeparator, R.color.voip_background))
                    ? getColorFromResource(thirdSeparator, R.color.line_separator_w)
                    : getColorFromResource(thirdSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(fourthSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(fourthSeparator, R.color.voip_background))
                    ? getColorFromResource(fourthSeparator, R.color.line_separator_w)
                    : getColorFromResource(fourthSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(fifthSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(fifthSeparator, R.color.voip_background))
                    ? getColorFromResource(fifthSeparator, R.color.line_separator_w)
                    : getColorFromResource(fifthSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(sixthSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(sixthSeparator, R.color.voip_background))
                    ? getColorFromResource(sixthSeparator, R.color.line_separator_w)
                    : getColorFromResource(sixthSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(seventhSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(seventhSeparator, R.color.voip_background))
                    ? getColorFromResource(seventhSeparator, R.color.line_separator_w)
                    : getColorFromResource(seventhSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(eighthSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(eighthSeparator, R.color.voip_background))
                    ? getColorFromResource(eighthSeparator, R.color.line_separator_w)
                    : getColorFromResource(eighthSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(ninthSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(ninthSeparator, R.color.voip_background))
                    ? getColorFromResource(ninthSeparator, R.color.line_separator_w)
                    : getColorFromResource(ninthSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(tenthSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(tenthSeparator, R.color.voip_background))
                    ? getColorFromResource(tenthSeparator, R.color.line_separator_w)
                    : getColorFromResource(tenthSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(eleventhSeparator, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewUtils.isDarkColor(getColorFromResource(eleventhSeparator, R.color.voip_background))
                    ? getColorFromResource(eleventhSeparator, R.color.line_separator_w)
                    : getColorFromResource(eleventhSeparator, R.color.line_separator_b)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.transferButton, ViewUtils.isDarkColor(getColorFromResource(transferButton, SYSTEM_RES_ID))
                    ? getDrawableFromResource(transferButton, R.drawable.voip_dialler_transfer_w)
                    : getDrawableFromResource(transferButton, R.drawable.voip_dialler_transfer_b));
            this.transferButton.setOnClickListener(this.action6Listener);
            this.addCallButton.setOnClickListener(this.action5Listener);
            this.conferenceButton.setOnClickListener(this.action7Listener);
        }

        // Runs on either bit, so a full rebind refreshes visibility too. GONE removes the button
        // from layout instead of leaving an empty gap.
        if ((dirtyFlags & 3L) != 0) {
            this.addCallButton.setVisibility(voipAvailable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each branch copies viewModel into a local, so the null check and the call use the same
     * reference; with no view model the click is ignored, and an id with no case does nothing.
     */
    @Override
    public final void handleClick(int sourceId, View view) {
        switch (sourceId) {
            // Ids 9 to 17 append '1' to '9', 18 appends '*', 19 appends '0' and 20 appends '#';
            // for example, key4Listener's id 12 appends '4'.
            case 12:
                DialerFragment.DialerActions viewModel4 = this.viewModel;
                boolean viewModelNotNull4 = viewModel4 != null;
                if (viewModelNotNull4) {
                    viewModel4.appendDigit('4');
                }
                break;
            case 16:
                DialerFragment.DialerActions viewModel8 = this.viewModel;
                boolean viewModelNotNull8 = viewModel8 != null;
                if (viewModelNotNull8) {
                    viewModel8.appendDigit('8');
                }
                break;
            // Ids 2, 3 and 4, from the dismiss, hide and close buttons, all end in closeDialer.
            case 3:
                DialerFragment.DialerActions viewModel3 = this.viewModel;
                boolean viewModelNotNull3 = viewModel3 != null;
                if (viewModelNotNull3) {
                    viewModel3.closeDialer();
                }
                break;
            case 15:
                DialerFragment.DialerActions viewModel7 = this.viewModel;
                boolean viewModelNotNull7 = viewModel7 != null;
                if (viewModelNotNull7) {
                    viewModel7.appendDigit('7');
                }
                break;
            // Only the call button's listener carries id 1.
            case 1:
                DialerFragment.DialerActions viewModel1 = this.viewModel;
                boolean viewModelNotNull1 = viewModel1 != null;
                if (viewModelNotNull1) {
                    viewModel1.placeCall();
                }
                break;
            // Ids 5, 6 and 7, from the add-call, transfer and conference buttons, all end in
            // startTransfer.
            case 5:
                DialerFragment.DialerActions viewModel5 = this.viewModel;
                boolean viewModelNotNull5 = viewModel5 != null;
                if (viewModelNotNull5) {
                    viewModel5.startTransfer();
                }
                break;
            case 17:
                DialerFragment.DialerActions viewModel9 = this.viewModel;
                boolean viewModelNotNull9 = viewModel9 != null;
                if (viewModelNotNull9) {
                    viewModel9.appendDigit('9');
                }
                break;
            case 4:
                DialerFragment.DialerActions viewModel4_2 = this.viewModel;
                boolean viewModelNotNull4_2 = viewModel4_2 != null;
                if (viewModelNotNull4_2) {
                    viewModel4_2.closeDialer();
                }
                break;
            case 10:
                DialerFragment.DialerActions viewModel2 = this.viewModel;
                boolean viewModelNotNull2 = viewModel2 != null;
                if (viewModelNotNull2) {
                    viewModel2.appendDigit('2');
                }
                break;
            case 13:
                DialerFragment.DialerActions viewModel5_2 = this.viewModel;
                boolean viewModelNotNull5_2 = viewModel5_2 != null;
                if (viewModelNotNull5_2) {
                    viewModel5_2.appendDigit('5');
                }
                break;
            case 11:
                DialerFragment.DialerActions viewModel3_2 = this.viewModel;
                boolean viewModelNotNull3_2 = viewModel3_2 != null;
                if (viewModelNotNull3_2) {
                    viewModel3_2.appendDigit('3');
                }
                break;
            case 14:
                DialerFragment.DialerActions viewModel6 = this.viewModel;
                boolean viewModelNotNull6 = viewModel6 != null;
                if (viewModelNotNull6) {
                    viewModel6.appendDigit('6');
                }
                break;
            case 20:
                DialerFragment.DialerActions viewModel0 = this.viewModel;
                boolean viewModelNotNull0 = viewModel0 != null;
                if (viewModelNotNull0) {
                    viewModel0.appendDigit('#');
                }
                break;
            // Id 8 belongs to the backspace button and removes one digit rather than appending
            // one.
            case 8:
                DialerFragment.DialerActions viewModelNull = this.viewModel;
                boolean viewModelNotNullNull = viewModelNull != null;
                if (viewModelNotNullNull) {
                    viewModelNull.deleteDigit();
                }
                break;
            case 9:
                DialerFragment.DialerActions viewModel1u1 = this.viewModel;
                boolean viewModelNotNull1u1 = viewModel1u1 != null;
                if (viewModelNotNull1u1) {
                    viewModel1u1.appendDigit('1');
                }
                break;
            case 18:
                DialerFragment.DialerActions viewModel2u2 = this.viewModel;
                boolean viewModelNotNull2u2 = viewModel2u2 != null;
                if (viewModelNotNull2u2) {
                    viewModel2u2.appendDigit('*');
                }
                break;
            case 6:
                DialerFragment.DialerActions viewModel3u3 = this.viewModel;
                boolean viewModelNotNull3u3 = viewModel3u3 != null;
                if (viewModelNotNull3u3) {
                    viewModel3u3.startTransfer();
                }
                break;
            case 2:
                DialerFragment.DialerActions viewModel4u4 = this.viewModel;
                boolean viewModelNotNull4u4 = viewModel4u4 != null;
                if (viewModelNotNull4u4) {
                    viewModel4u4.closeDialer();
                }
                break;
            case 7:
                DialerFragment.DialerActions viewModel5u5 = this.viewModel;
                boolean viewModelNotNull5u5 = viewModel5u5 != null;
                if (viewModelNotNull5u5) {
                    viewModel5u5.startTransfer();
                }
                break;
            case 19:
                DialerFragment.DialerActions viewModel6u6 = this.viewModel;
                boolean viewModelNotNull6u6 = viewModel6u6 != null;
                if (viewModelNotNull6u6) {
                    viewModel6u6.appendDigit('0');
                }
                break;
        }
    }

    /**
     * Always returns false, because the binding was built with zero observable local fields, so
     * there is no field change to react to.
     */
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
