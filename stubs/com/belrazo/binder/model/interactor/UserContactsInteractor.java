// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: the user's contacts, kept in the user's own binder.
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.isdk.MxBinderSdk;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserContactsInteractor {
    private MxBinderSdk sdk;

    public void init(MxBinderSdk sdk, Object filter) {
        this.sdk = sdk;
    }

    public void subscribe(Interactor.Callback<Collection<UserContact>> callback) {
        callback.onCompleted(contacts(sdk));
    }

    public void cleanup() {
        sdk = null;
    }

    /** The contacts listed in the user's own binder. */
    public static List<UserContact> contacts(MxBinderSdk sdk) {
        List<UserContact> contacts = new ArrayList<>();
        JSONArray ids = sdk.item(sdk.getUserId(), sdk.getUserId()).optJSONArray("contacts");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            UserContact contact = new UserContact();
            contact.setObjectId(sdk.getUserId());
            contact.setId(ids.optString(i));
            contacts.add(contact);
        }
        return contacts;
    }
}
