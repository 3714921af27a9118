// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: the signed-in user's profile.
package com.belrazo.binder.model.interactor;

public interface MyProfileInteractor {
    boolean hasSignature();

    boolean hasInitials();

    /** Uploads the image at the path as the user's signature. */
    void updateUserSignature(String imagePath, Interactor.Callback<Void> callback);

    void updateUserInitials(String imagePath, Interactor.Callback<Void> callback);

    void clearUserSignature(Interactor.Callback<Void> callback);

    void clearUserInitials(Interactor.Callback<Void> callback);
}
