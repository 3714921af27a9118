// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: the one binder engine of the signed-in user.
package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;

import java.util.UUID;

public final class SdkFactory {
    private static MxBinderSdk instance;

    private SdkFactory() {
    }

    public static synchronized MxBinderSdk getBinderSdk() {
        if (instance == null) {
            instance = new MxBinderSdk(UUID.randomUUID().toString());
        }
        return instance;
    }
}
