// Stand-in for the chat SDK's UI library (com.belrazo.binder.ui), which can't be had: an image whose activated state takes the org's branding colour.
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingStateImageView extends AppCompatImageView {
    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        if (activated) {
            setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        } else {
            clearColorFilter();
        }
    }
}
