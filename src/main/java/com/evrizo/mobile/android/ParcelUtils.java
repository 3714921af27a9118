/*
 * Deep-copies a Parcelable by writing it to a pooled Parcel and reading it back.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {

    public static Parcelable copy(Parcelable parcelable) {
        return copy(parcelable, parcelable.getClass().getClassLoader());
    }

    public static Parcelable copy(Parcelable parcelable, ClassLoader classLoader) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(parcelable, 0);
            // Rewinds to the start, otherwise the read would begin after the written data.
            parcel.setDataPosition(0);
            return parcel.readParcelable(classLoader);
        } finally {
            // Returns the Parcel to the pool even when the read throws.
            if (parcel != null) parcel.recycle();
        }
    }

}
