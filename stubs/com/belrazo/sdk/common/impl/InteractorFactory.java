// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: makes the binder engine's interactors.
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;

public class InteractorFactory {
    private static InteractorFactory instance;

    public static synchronized InteractorFactory getInstance() {
        if (instance == null) {
            instance = new InteractorFactory();
        }
        return instance;
    }

    public UserContactsInteractor makeUserContactsInteractor() {
        return new UserContactsInteractor();
    }

    public UserCallLogsInteractor makeUserCallLogsInteractor() {
        return new UserCallLogsInteractor();
    }

    public UserBindersInteractor makeUserBindersInteractor() {
        return new UserBindersInteractor();
    }
}
