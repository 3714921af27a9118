// Stands in for AndroidX data binding's runtime (androidx.databinding:databinding-adapters), which no registry serves.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Static binding adapters for View attributes.
 */
public class ViewBindingAdapter {

    /**
     * android:background
     */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * android:onClick with android:clickable: the listener is set first, because setting one makes
     * the view clickable, and then the clickable value wins.
     */
    public static void setOnClick(View view, View.OnClickListener clickListener, boolean clickable) {
        view.setOnClickListener(clickListener);
        view.setClickable(clickable);
    }
}
