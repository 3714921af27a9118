/*
 * Copies a Participant's email, id and mobile phone when constructed and renders them as
 * {"user":{...}}, the element format of the "users" array sent by the client's add and invite
 * calls. Each of the three keys is written only when its value is non-empty, so a participant with
 * none of them yields {"user":{}}.
 */
package com.evrizo.mobile.android.belrazo;

import android.text.TextUtils;

import com.evrizo.mobile.android.conference.Participant;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantPayload {

    String email;
    String uniqueId;
    String phoneNumber;

    public ParticipantPayload(Participant participant) {
        email = participant.getEmail();
        participant.getId();
        uniqueId = participant.getId();
        phoneNumber = participant.getMobilePhone();
        participant.getFirstName();
        participant.getLastName();
        participant.getDisplayName();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject userJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(email)) {
                userJson.putOpt("email", email);
            }
            if (!TextUtils.isEmpty(uniqueId)) {
                userJson.putOpt("unique_id", uniqueId);
            }

            if (!TextUtils.isEmpty(phoneNumber)) {
                userJson.putOpt("phone_number", phoneNumber);
            }
            json.put("user", userJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
