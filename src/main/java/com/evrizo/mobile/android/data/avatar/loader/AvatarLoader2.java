package com.evrizo.mobile.android.data.avatar.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrizo.mobile.android.data.remote.repository.AvatarLoader;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactPayload;

import io.reactivex.Observable;

/**
 * Static access to the server's contacts and avatars; see AvatarLoader for the requests.
 */
public class AvatarLoader2 {

    /** The avatar of a contact (its id, or a number); an error when there is none. */
    public static Observable<Bitmap> load(Context context, String contactId) {
        return AvatarLoader.getInstance(context).fetchAvatar(contactId, null);
    }

    /** Profile and vCard of a contact, with its avatar when withAvatar. */
    public static Observable<ContactPayload> load(Context context, String contactId, boolean withAvatar) {
        return AvatarLoader.getInstance(context).loadPayload(contactId, withAvatar);
    }
}
