// Stand-in for the chat SDK's annotation page view (com.belrazo.binder.ui.annotation), which can't be had: how an element asks its page for a resource file.
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.belrazo.binder.model.interactor.Interactor;

public interface ModelCallback {
    /** Fetches the resource of an element and answers with its local path. */
    void getResourcePath(String elementId, String resourceName, Interactor.Callback<String> callback);
}
