// Stand-in for the chat SDK's annotation model (com.belrazo.binder.ui.annotation), which can't be had: the page element an annotation belongs to.
package com.belrazo.binder.ui.annotation.model;

public interface BinderPageElement {
    /** The local file of one of the page's resources, or null when it is not downloaded. */
    String getResourcePath(String resourceName);
}
