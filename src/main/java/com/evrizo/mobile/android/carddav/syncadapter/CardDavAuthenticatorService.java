package com.evrizo.mobile.android.carddav.syncadapter;

import com.evrizo.mobile.android.contacts.AuthenticatorService;

/** The authenticator of the CardDAV account type (res/xml/authenticator_carddav.xml). */
public class CardDavAuthenticatorService extends AuthenticatorService {
}
