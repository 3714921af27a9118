// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: the binders listed for the user.
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;

public class UserBindersInteractor {
    /** The binder of a meet the user started or was called into. */
    public void queryMeet(String meetId, Interactor.Callback<UserBinder> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        if (meetId == null || sdk.item(sdk.getUserId(), meetId).isNull("binder_id")) {
            callback.onError(404, "No meet " + meetId);
            return;
        }
        UserBinder binder = new UserBinder();
        binder.setObjectId(sdk.getUserId());
        binder.setId(meetId);
        callback.onCompleted(binder);
    }
}
