// Stand-in for the chat SDK's annotation model (com.belrazo.binder.ui.annotation), which can't be had: the kinds of shape an element draws.
package com.belrazo.binder.ui.annotation.model;

public enum ShapeDrawStyle {
    None, Line, Ellipse, Highlight, Image, Signature, Sign, Text
}
