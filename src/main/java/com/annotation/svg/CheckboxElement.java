package com.annotation.svg;

/**
 * A signing checkbox made from an image element; its state is written as sign-checkbox-value.
 */
public class CheckboxElement extends SvgImageElement {
    public void setChecked(boolean checked) {
        attributes.put("sign-checkbox-value", checked ? "1" : "0");
    }
}
