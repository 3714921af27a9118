package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * Shows a drawable resource inline in text, in place of the characters it spans, standing on the
 * text's baseline.
 */
public class IconSpan extends ImageSpan {

    public IconSpan(Context context, int drawableRes) {
        super(context, drawableRes, ALIGN_BASELINE);
    }
}
