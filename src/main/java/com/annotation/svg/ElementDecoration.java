package com.annotation.svg;

/**
 * The label an element shows on its box (such as "Signature" on a signature field): a text box
 * that shares the element's id.
 */
public class ElementDecoration extends SVGTextareaElement {
    public ElementDecoration(SvgElement element) {
        setUniqueId(element.getUniqueId());
    }
}
