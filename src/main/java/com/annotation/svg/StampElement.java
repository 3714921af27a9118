package com.annotation.svg;

/**
 * A stamp made from an image element.
 */
public class StampElement extends SvgImageElement {
}
