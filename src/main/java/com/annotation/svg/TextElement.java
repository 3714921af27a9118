package com.annotation.svg;

/**
 * A signing text field made from an image element.
 */
public class TextElement extends SvgImageElement {
}
