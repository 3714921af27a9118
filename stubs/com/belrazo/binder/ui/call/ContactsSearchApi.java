// Stand-in for the chat SDK's UI library (com.belrazo.binder.ui), which can't be had: finds the user's contacts by number or id.
package com.belrazo.binder.ui.call;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.isdk.MxBinderSdk;

import org.json.JSONObject;

public class ContactsSearchApi {
    private static ContactsSearchApi instance;
    private MxBinderSdk sdk;

    public static synchronized ContactsSearchApi getInstance() {
        if (instance == null) {
            instance = new ContactsSearchApi();
        }
        return instance;
    }

    public void initialize() {
        sdk = SdkFactory.getBinderSdk();
    }

    public void cleanup() {
        sdk = null;
    }

    public UserObject getContactByPhoneNum(String phoneNum) {
        return find("phone_number", phoneNum);
    }

    public UserObject getContactByUserId(String userId) {
        return find("user_id", userId);
    }

    /** Adds the user of that id to the contacts. */
    public void addContactWithUserId(String userId, Interactor.Callback<UserContact> callback) {
        MxBinderSdk binderSdk = sdk != null ? sdk : SdkFactory.getBinderSdk();
        UserContact contact = new UserContact();
        contact.setObjectId(binderSdk.getUserId());
        contact.setId(binderSdk.createItem(binderSdk.getUserId(), "contacts", new JSONObject(java.util.Collections.singletonMap("user_id", userId))));
        callback.onCompleted(contact);
    }

    private UserContact find(String key, String value) {
        if (sdk == null || TextUtils.isEmpty(value)) {
            return null;
        }
        for (UserContact contact : UserContactsInteractor.contacts(sdk)) {
            if (value.equals(sdk.item(contact.getObjectId(), contact.getId()).optString(key))) {
                return contact;
            }
        }
        return null;
    }
}
