/*
 * Saves, deletes and loads the current user's signature or initials image for an edit screen
 * through a MyProfileInteractor. initialize must run first: it stores the interactor used by the
 * save and delete methods. Based on the Boolean mode, it also shows either the initials path or
 * the signature path. Deletes wrap the interactor call in progress and error display and forward
 * the result to the caller's callback. Saves upload the image and, on success, download the latest
 * copy from the server, whose completion is only logged.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

public class SignatureEditPresenterImpl extends MvpPresenterBase<SignatureEditView, Boolean> implements SignatureEditPresenter {
    private final static String logTag = SignatureEditPresenterImpl.class.getSimpleName();

    /**
     * True selects initials, false the signature; it is set only by initialize.
     */
    private boolean initialsMode = false;
    /**
     * Null until initialize runs; the save and delete methods dereference it, so they must be
     * called after initialize.
     */
    MyProfileInteractor profileInteractor;

    /**
     * Progress is shown before the request and hidden in both callback branches. On error, the
     * view shows the message itself before the same code and message are forwarded to the caller.
     */
    @Override
    public void deleteInitials(final Interactor.Callback<Void> callback) {
        Log.i(logTag, "deleteInitials() called with: callback = {}", callback);
        showProgress();
        profileInteractor.clearUserInitials(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(logTag, "deleteInitials - onCompleted() called with: response = {}", response);
                hideProgress();
                // The raw Callback delivers an Object, which is cast to Void for the caller's
                // typed callback; a null response passes through the cast unchanged.
                callback.onCompleted((Void) response);

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "deleteInitials - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                showError(errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void deleteSignature(final Interactor.Callback<Void> callback) {
        Log.i(logTag, "deleteSignature() called with: callback = {}", callback);
        showProgress();
        profileInteractor.clearUserSignature(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(logTag, "deleteSignature - onCompleted() called with: response = {}", response);
                hideProgress();
                callback.onCompleted((Void) response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "deleteSignature - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                showError(errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Download latest initials from server
     */
    public void downloadMyInitials() {
        // Uses the singleton directly rather than profileInteractor, so it does not depend on
        // initialize. The resulting file path is only logged, and progress updates are ignored.
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String reqId, String filePath) {
                Log.i(logTag, "onComplete() called with: requestId = {}, result = {}", reqId, filePath);
            }

            @Override
            public void onProgressUpdate(String reqId, long bytes, long totalBytes) {

            }

            @Override
            public void onError(String reqId, int errorCode, String errMsg) {
                Log.e(logTag, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", reqId, errorCode, errMsg);
            }
        });
    }

    /**
     * Download latest signature from server
     */
    public void downloadMySignature() {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String reqId, String filePath) {
                Log.i(logTag, "onComplete() called with: requestId = {}, result = {}", reqId, filePath);

            }

            @Override
            public void onProgressUpdate(String reqId, long bytes, long totalBytes) {

            }

            @Override
            public void onError(String reqId, int errorCode, String errMsg) {
                Log.e(logTag, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", reqId, errorCode, errMsg);
            }
        });
    }

    /**
     * Unlike the deletes, no progress is shown here. Success triggers downloadMyInitials to fetch
     * the server's copy, and failure shows the error on the view.
     */
    @Override
    public void saveInitials(String imagePath) {
        profileInteractor.updateUserInitials(imagePath, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "updateUserInitials - onCompleted() called with: response = {}", response);
                downloadMyInitials();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "updateUserInitials - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                showError(errorMsg);
            }
        });
    }

    @Override
    public void saveSignature(String imagePath) {
        profileInteractor.updateUserSignature(imagePath, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "updateUserSignature - onCompleted() called with: response = {}", response);
                downloadMySignature();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "updateUserSignature - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                showError(errorMsg);
            }
        });
    }

    /**
     * Chooses what to display from the mode and the stored image state. It is the only place where
     * profileInteractor and initialsMode are assigned.
     */
    @Override
    public void initialize(Boolean mode) {
        profileInteractor = getProfileInteractor();
        initialsMode = mode;
        if (initialsMode) {
            // An empty pad is shown only when the user has no stored initials and the session is
            // not anonymous signing. For example, mode true, hasInitials false and anonymous false
            // gives showSignature(null), while anonymous signing shows getMyInitialPath whatever
            // it returns.
            if (!profileInteractor.hasInitials() && !AnnotationDataMgr.getInstance().isAnonymousSign()) {
                mView.showSignature(null);
            } else {
                mView.showSignature(AnnotationDataMgr.getInstance().getMyInitialPath());
            }
        } else {
            // The same rule applies to the signature: no stored signature and not anonymous gives
            // an empty pad, and any other case shows getMySignaturePath.
            if (!profileInteractor.hasSignature() && !AnnotationDataMgr.getInstance().isAnonymousSign()) {
                mView.showSignature(null);
            } else {
                mView.showSignature(AnnotationDataMgr.getInstance().getMySignaturePath());
            }
        }
    }

    /**
     * Package-private, so a subclass in the same package can return a different interactor.
     * initialize reads it once and keeps the result.
     */
    MyProfileInteractor getProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }
}
