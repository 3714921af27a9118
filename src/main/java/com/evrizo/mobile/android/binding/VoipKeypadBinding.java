/*
 * Abstract binding base for a call keypad. It holds twelve key LinearLayouts and a status
 * TextView, handed in by a concrete subclass's constructor, plus a bindable CallController
 * presenter that the subclass sets through setPresenter.
 */
package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.voip.CallController;

/**
 * Databinding for call controller keypad view.
 */
public abstract class VoipKeypadBinding extends ViewDataBinding {

    /**
     * Bindable, so observers can be notified when it changes; nothing in this class assigns it, so
     * the subclass's setPresenter implementation has to store it here.
     */
    @Bindable
    protected CallController presenter;

    /**
     * The twelve key containers are final and marked non-null. Once the binding exists, callers
     * can reach any key without null checks.
     */
    @NonNull
    public final LinearLayout firstKeyLayout;

    @NonNull
    public final LinearLayout secondKeyLayout;

    @NonNull
    public final LinearLayout thirdKeyLayout;

    @NonNull
    public final LinearLayout fourthKeyLayout;

    @NonNull
    public final LinearLayout fifthKeyLayout;

    @NonNull
    public final LinearLayout sixthKeyLayout;

    @NonNull
    public final LinearLayout seventhKeyLayout;

    @NonNull
    public final LinearLayout eighthKeyLayout;

    @NonNull
    public final LinearLayout ninthKeyLayout;

    @NonNull
    public final LinearLayout tenthKeyLayout;

    @NonNull
    public final LinearLayout eleventhKeyLayout;

    @NonNull
    public final LinearLayout twelfthKeyLayout;

    @NonNull
    public final TextView statusText;

    /**
     * Left abstract so the concrete binding decides how a new presenter schedules its own rebind.
     */
    public abstract void setPresenter(@Nullable CallController presenter);

    /**
     * localFieldCount goes straight to ViewDataBinding, where it sizes the table of observed
     * fields. The views must be passed in the same order as the parameters to land in the right
     * fields.
     */
    protected VoipKeypadBinding(@Nullable final Object bindingComponent,
                                @NonNull final View root,
                                final int localFieldCount,
                                @NonNull final LinearLayout firstKeyLayout,
                                @NonNull final LinearLayout secondKeyLayout,
                                @NonNull final LinearLayout thirdKeyLayout,
                                @NonNull final LinearLayout fourthKeyLayout,
                                @NonNull final LinearLayout fifthKeyLayout,
                                @NonNull final LinearLayout sixthKeyLayout,
                                @NonNull final LinearLayout seventhKeyLayout,
                                @NonNull final LinearLayout eighthKeyLayout,
                                @NonNull final LinearLayout ninthKeyLayout,
                                @NonNull final LinearLayout tenthKeyLayout,
                                @NonNull final LinearLayout eleventhKeyLayout,
                                @NonNull final LinearLayout twelfthKeyLayout,
                                @NonNull final TextView statusText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.firstKeyLayout = firstKeyLayout;
        this.secondKeyLayout = secondKeyLayout;
        this.thirdKeyLayout = thirdKeyLayout;
        this.fourthKeyLayout = fourthKeyLayout;
        this.fifthKeyLayout = fifthKeyLayout;
        this.sixthKeyLayout = sixthKeyLayout;
        this.seventhKeyLayout = seventhKeyLayout;
        this.eighthKeyLayout = eighthKeyLayout;
        this.ninthKeyLayout = ninthKeyLayout;
        this.tenthKeyLayout = tenthKeyLayout;
        this.eleventhKeyLayout = eleventhKeyLayout;
        this.twelfthKeyLayout = twelfthKeyLayout;
        this.statusText = statusText;
    }
}
