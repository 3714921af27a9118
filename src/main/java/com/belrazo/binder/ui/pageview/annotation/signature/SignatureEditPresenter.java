package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.interactor.Interactor;

/**
 * What the signature editor asks of its presenter.
 */
public interface SignatureEditPresenter {
    void initialize(Boolean initialsMode);

    void saveSignature(String imagePath);

    void saveInitials(String imagePath);

    void deleteSignature(Interactor.Callback<Void> callback);

    void deleteInitials(Interactor.Callback<Void> callback);
}
