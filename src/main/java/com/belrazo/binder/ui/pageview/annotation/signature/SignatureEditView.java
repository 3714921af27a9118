package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The signature editor's screen.
 */
public interface SignatureEditView extends MvpView {
    /** Shows the signature (or initials) image at the path; null shows an empty pad. */
    void showSignature(String path);
}
