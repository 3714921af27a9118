/*
 * Abstract binding for a call screen layout that keeps a final reference to each of its views:
 * header, footer, avatar images, call icon, back and close buttons, and a set of text fields. It
 * also declares two bound variables, an EventViewModel and an EventView, which concrete subclasses
 * receive through the two abstract setters. The constructor hands the binding component, root and
 * local field count to ViewDataBinding and then stores each view it is given, so the view
 * references are fixed for the life of the binding.
 */
package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.viewmodel.EventViewModel;

public abstract class VoipCallBinding extends ViewDataBinding {

    public final Button backButton;
    public final LinearLayout headerLayout;
    public final TextView headerTitle;
    public final LinearLayout footerLayout;
    public final TextView footerText;
    public final ImageView avatarImage;
    public final ImageView avatarFrame;
    public final ImageView callIcon;
    public final ImageButton closeButton;

   public final TextView statusText;
    public final TextView durationText;
    public final TextView nameText;

    public final TextView numberText;
    public final TextView stateText;
    public final TextView labelText;

    public final TextView detailText;
    /**
     * Protected so a subclass can store the value passed to setViewModel and read it when it
     * binds; it is null until that setter stores something.
     */
    protected EventViewModel mViewModel;
    protected EventView mEventView;

    /**
     * View arguments are matched by position to the fields. Two parameters of the same type passed
     * in the wrong order would still compile but would bind the wrong view. localFieldCount goes
     * straight to ViewDataBinding as the number of observable slots it tracks.
     */
    protected VoipCallBinding(Object bindingComponent, View root, int localFieldCount,
Button backButton, LinearLayout headerLayout, TextView headerTitle, LinearLayout footerLayout, TextView footerText, ImageView avatarImage, ImageView avatarFrame, ImageView callIcon, ImageButton closeButton, TextView statusText, TextView durationText, TextView nameText, TextView numberText, TextView stateText, TextView labelText, TextView detailText) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.headerLayout = headerLayout;
        this.headerTitle = headerTitle;
        this.footerLayout = footerLayout;
        this.footerText = footerText;
        this.avatarImage = avatarImage;
        this.avatarFrame = avatarFrame;
        this.callIcon = callIcon;
        this.closeButton = closeButton;
        this.statusText = statusText;
        this.durationText = durationText;
        this.nameText = nameText;
        this.numberText = numberText;
        this.stateText = stateText;
        this.labelText = labelText;
        this.detailText = detailText;
    }
    /**
     * Abstract so that each concrete binding decides how a new value marks its views for
     * rebinding.
     */
    public abstract void setViewModel(EventViewModel viewModel);
    public abstract void setEventView(EventView eventView);
}
