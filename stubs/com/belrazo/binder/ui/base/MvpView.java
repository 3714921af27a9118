// Stand-in for the chat SDK's UI library (com.belrazo.binder.ui), which can't be had: a screen a presenter drives.
package com.belrazo.binder.ui.base;

public interface MvpView {
    void showProgress();

    void hideProgress();

    void showError(String message);
}
