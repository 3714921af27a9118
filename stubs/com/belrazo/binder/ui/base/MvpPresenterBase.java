// Stand-in for the chat SDK's UI library (com.belrazo.binder.ui), which can't be had: a presenter of a screen (V) opened with a value (T).
package com.belrazo.binder.ui.base;

public abstract class MvpPresenterBase<V extends MvpView, T> {
    protected V mView;

    public abstract void initialize(T value);

    /** The screen is up: the presenter drives it from now on. */
    public void onViewCreate(V view) {
        mView = view;
    }

    protected void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    protected void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }

    protected void showError(String message) {
        if (mView != null) {
            mView.showError(message);
        }
    }
}
