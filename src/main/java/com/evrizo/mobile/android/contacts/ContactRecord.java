package com.evrizo.mobile.android.contacts;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evrizo.mobile.android.logging.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Telephone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact shared to the app as a vCard: lookup is the id it was shared under (the contact's
 * lookup key, or the vCard's uri), lookupUri the uri the vCard is read from. The fields are those
 * of the first vCard there; phoneNumbers holds {"phoneNumber","type"} objects.
 */
public class ContactRecord {
    public final String lookup;
    public final Uri lookupUri;
    public String familyName;
    public String givenName;
    public String company;
    public String email;
    public final List<JSONObject> phoneNumbers = new ArrayList<>();

    public ContactRecord(Context context, String id, Uri uri) {
        this.lookup = id;
        this.lookupUri = uri;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            VCard vcard = in == null ? null : Ezvcard.parse(in).first();
            if (vcard != null) {
                read(vcard);
            }
        } catch (IOException | JSONException | SecurityException e) {
            Logger2.error("ContactRecord", "cannot read the vCard {}: {}", uri, e.toString());
        }
    }

    private void read(VCard vcard) throws JSONException {
        if (vcard.getStructuredName() != null) {
            familyName = vcard.getStructuredName().getFamily();
            givenName = vcard.getStructuredName().getGiven();
        }
        if (vcard.getOrganization() != null && !vcard.getOrganization().getValues().isEmpty()) {
            company = vcard.getOrganization().getValues().get(0);
        }
        if (!vcard.getEmails().isEmpty()) {
            email = vcard.getEmails().get(0).getValue();
        }
        for (Telephone telephone : vcard.getTelephoneNumbers()) {
            List<String> types = new ArrayList<>();
            for (TelephoneType type : telephone.getTypes()) {
                types.add(type.getValue());
            }
            JSONObject phone = new JSONObject();
            phone.put("phoneNumber", telephone.getText());
            phone.put("type", TextUtils.join(",", types));
            phoneNumbers.add(phone);
        }
    }
}
