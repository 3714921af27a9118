/*
 * Abstract data-binding base for a layout with one title TextView and one bindable EventView
 * variable. A concrete subclass passes the view to the constructor and implements setEventView,
 * whose stored value getEventView returns.
 */
package com.evrizo.mobile.android.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;

public abstract class EventBinding extends ViewDataBinding {

    @Bindable
    protected EventView eventView;

    @NonNull
    public final TextView titleText;

    protected EventBinding(@Nullable final Object bindingComponent,
                           @NonNull final View root,
                           final int localFieldCount,
                           @NonNull final TextView titleText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
    }

    /**
     * Nothing here assigns eventView, so getEventView only reflects a new value if the subclass's
     * implementation stores it in the field.
     */
    public abstract void setEventView(@Nullable EventView eventView);

    public EventView getEventView() {
        return eventView;
    }
}
