/*
 * Styled element preset to opacity 0x7f (127 of 255) and reported with the Highlight draw style.
 */
package com.annotation.svg;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * A highlight element, drawn with opacity 127.
 * 
 */
public class SvgHighlightElement extends SvgStyledElement {
    public SvgHighlightElement() {
        this.setOpacity(0x7f);
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Highlight;
    }
}
