// Stands in for AndroidX data binding's runtime (androidx.databinding:databinding-adapters), which no registry serves.
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

/**
 * Binding conversions between attribute value types.
 */
public class Converters {

    /**
     * A colour int bound to a Drawable attribute becomes a ColorDrawable.
     */
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
