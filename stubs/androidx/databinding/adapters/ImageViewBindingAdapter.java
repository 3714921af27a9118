// Stands in for AndroidX data binding's runtime (androidx.databinding:databinding-adapters), which no registry serves.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Static binding adapters for ImageView attributes.
 */
public class ImageViewBindingAdapter {

    /**
     * android:src with a Drawable value
     */
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
