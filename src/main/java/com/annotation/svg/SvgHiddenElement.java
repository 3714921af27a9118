package com.annotation.svg;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * An element kept in a group but not shown: it draws nothing and takes no room in the group's
 * bounds.
 */
public class SvgHiddenElement extends SvgElement {
    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }

    @Override
    public boolean isDrawable() {
        return false;
    }
}
