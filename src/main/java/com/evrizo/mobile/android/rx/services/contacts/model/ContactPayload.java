package com.evrizo.mobile.android.rx.services.contacts.model;

import android.graphics.Bitmap;

/**
 * One contact as loaded from the server: its profile, its vCard as JSON text (VcardDTO form) and,
 * when asked for, its avatar.
 */
public class ContactPayload {
    public final ContactDTO profile;
    public final String vcard;
    public final Bitmap avatar;

    public ContactPayload(ContactDTO profile, String vcard, Bitmap avatar) {
        this.profile = profile;
        this.vcard = vcard;
        this.avatar = avatar;
    }
}
